package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as having a secondary representation, such as [Boolean] and [java.lang.Boolean].
 */
interface BoxableType : Type {
    /**
     * Other representation of the same value, linked by a Box edge.
     */
    val boxType: Type
}
