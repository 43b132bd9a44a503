package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing an `array` of `0` or more dimensions.
 */
interface ArrayType : Type {
    /**
     * Element type plus dimensions; a 2-dimensional int array has dimensions 2.
     */
    val elementType: Type

    val dimensions: Int

    /**
     * Returns the [elementType] with `dimensions - 1`.
     */
    val reducedType: Type
}
