package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing a floating-point value.
 */
interface FloatingPointType : DecimalType {
    /**
     * Defines the levels of precisions of floating-point [types][FloatingPointType].
     *
     * Specific [types][FloatingPointType] of these precisions may or may not exist.
     */
    enum class Precision {
        /**
         * Ordered from smallest precision; EXTENDED is last.
         */
        SINGLE,
        DOUBLE,
        QUADRUPLE,
        OCTUPLE,
        EXTENDED
    }

    /**
     * Precision level; a matching concrete type need not exist.
     */
    val precision: Precision
}
