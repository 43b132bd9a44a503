/*
 * Links namespace nodes into a tree under a nameless root. It reuses the given nodes by name and
 * creates the missing ones.
 */
package com.telralix.cat.bomxray.workspace.hierarchy

/**
 * Namespaces as a tree under a nameless [root]; the given [nodes] stand for their namespaces in it.
 */
class NamespaceTree(nodes: Sequence<NamespaceNode>) {
    /**
     * Nodes created by addNamespace are stored here too, so each name maps to one node across
     * calls.
     */
    private val nodes = nodes.associateByTo(mutableMapOf()) { it.name }

    val root = NamespaceNode("")

    /**
     * Adds the namespace with the namespaces above it ("a", "a.b" for "a.b.c").
     */
    fun addNamespace(namespace: String) {
        namespace.split('.').runningReduce { parent, segment -> "$parent.$segment" }
            .fold(root) { parent, name -> parent.children.getOrPut(name) { nodes.getOrPut(name) { NamespaceNode(name) } } }
    }
}
