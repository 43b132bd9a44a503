/*
 * Defines a namespace graph node. Its children map, keyed by full dotted name such as "a.b", links
 * it to the level below; NamespaceTree fills it.
 */
package com.telralix.cat.bomxray.workspace.hierarchy

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode

/**
 * Graph node of a dotted namespace; its [children] are the namespaces one segment below it, by name.
 */
@Node(labels = [NamespaceNode.LABEL])
class NamespaceNode(val name: String) : SkeletonNode() {
    val children = mutableMapOf<String, NamespaceNode>()

    override fun toString() = "Namespace($name)"

    companion object {
        const val LABEL = "Namespace"
    }
}
