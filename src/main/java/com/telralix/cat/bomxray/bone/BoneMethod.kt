/*
 * A graph node for the analysed method. Its JVM descriptor is rebuilt from the parameter and
 * return types on every access, and it uses identity equality because it is a plain class.
 */
package com.telralix.cat.bomxray.bone

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode
import com.telralix.cat.bomxray.skeleton.type.Type

/**
 * The method a graph was built for, with its declared [parameters] (without `this`).
 */
@Node(BoneMethod.LABEL)
class BoneMethod(
    val declaringClass: Type,
    val name: String,
    val parameters: List<Type>,
    val returns: Type,
) : SkeletonNode() {
    /**
     * The JVM descriptor, e.g. `(ILjava/lang/String;)V`.
     */
    val descriptor: String
        get() = parameters.joinToString("", "(", ")") { it.descriptor } + returns.descriptor

    /**
     * For example, a method named m with parameters [int] and return type void prints as
     * "<declaring class name>.m(I)V".
     */
    override fun toString() = "${declaringClass.name}.$name$descriptor"

    companion object {
        const val LABEL = "BoneMethod"
    }
}
