/*
 * Picks the methods of a class node for processing by name and drops abstract ones; the list is
 * rebuilt from the node's current fields each time it is selected or iterated.
 */
package com.telralix.cat.bomxray.asm

import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.MethodNode

class MethodNodeSelector(
    var classNode: ClassNode
) : Iterable<MethodNode> {
    var includes: Set<String>? = null
    var excludes: Set<String>? = null

    /**
     * Non-abstract methods, restricted to [includes] if set, otherwise to those not in [excludes].
     */
    fun select(): List<MethodNode> =
        classNode.methods
            .filter {
                // A non-null includes set wins outright, so excludes is ignored whenever includes
                // is set.
                if (includes != null) includes!!.contains(it.name)
                else if (excludes != null) !excludes!!.contains(it.name)
                else true
            }
            .filter { !AccessFlag.ABSTRACT.`is`(it.access) }

    override fun iterator() = select().iterator()
}
