/*
 * Defines class and method types that report isSynthetic as true and prefix the inherited toString
 * with SYNTHETIC.
 */
package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.graph.schema.Node

private const val PREFIX = "SYNTHETIC"

@Node(labels = ["Synthetic", "Class"])
class SyntheticClass : SkeletonClass() {
    init {
        // Only the method set is set up here, as an insertion-ordered set that addMethod's cast to
        // a mutable set relies on.
        methods = LinkedHashSet()
    }

    override fun isSynthetic() = true

    fun addMethod(method: SyntheticMethod) {
        (methods as MutableSet<SkeletonMethod?>).add(method)
    }

    override fun toString() = "$PREFIX ${super.toString()}"

    companion object {
        const val LABEL = "Synthetic"
    }
}

class SyntheticMethod : SkeletonMethod() {
    override fun isSynthetic() = true

    override fun toString() = "$PREFIX ${super.toString()}"
}
