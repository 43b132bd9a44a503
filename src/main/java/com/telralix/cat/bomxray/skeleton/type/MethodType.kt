package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing a container of other [Type]s as parameters.
 */
interface MethodType : Type {
    /**
     * Parameter types kept in declaration order.
     */
    val parameters: List<Type>

    val returns: Type
}
