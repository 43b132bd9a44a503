/*
 * Defines class, field and method node types that report isPhantom as true and prefix the
 * inherited toString with PHANTOM. A phantom class starts with empty qualifiers, no supertypes or
 * interfaces, and empty insertion-ordered field and method sets that grow through addField and
 * addMethod.
 */
package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.graph.schema.Node

private const val PREFIX = "PHANTOM"

@Node(labels = ["PhantomClass", "Class"])
class PhantomClass : SkeletonClass() {
    init {
        qualifiers = Qualifiers.empty()
        supers = emptySet()
        interfaces = emptySet()
        fields = LinkedHashSet()
        methods = LinkedHashSet()
    }

    override fun isPhantom() = true

    fun addField(field: PhantomField) {
        (fields as MutableSet<SkeletonField?>).add(field)
    }

    fun addMethod(method: PhantomMethod) {
        (methods as MutableSet<SkeletonMethod?>).add(method)
    }

    override fun toString() = "$PREFIX ${super.toString()}"

    companion object {
        const val LABEL = "PhantomClass"
    }
}

@Node(labels = ["PhantomField", "Field"])
class PhantomField : SkeletonField() {
    override fun isPhantom() = true

    override fun toString() = "$PREFIX ${super.toString()}"

    companion object {
        const val LABEL = "PhantomField"
    }
}

@Node(labels = ["PhantomMethod", "Method"])
class PhantomMethod : SkeletonMethod() {
    override fun isPhantom() = true

    override fun toString() = "$PREFIX ${super.toString()}"

    companion object {
        const val LABEL = "PhantomMethod"
    }
}
