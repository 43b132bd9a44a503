package com.telralix.cat.bomxray.workspace.hierarchy

import com.telralix.cat.bomxray.bone.graph.StructureTags
import com.telralix.cat.bomxray.bone.graph.addContainsEdge
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.index.types
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.SkeletonAnnotation
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import com.telralix.cat.bomxray.workspace.Workspace
import java.util.LinkedList

/**
 * Generates class hierarchy graph from a workspace.
 *
 */
internal class ClassHierarchyGraphBuilder(
    private val workspace: Workspace
) {
    var includeClasses: Boolean = true
    var includeMethods: Boolean = true
    var includeFields: Boolean = true
    var includeNamespaces: Boolean = true
    var includeInheritance: Boolean = true
    var includeNamespaceRelations: Boolean = true
    /**
     * Containers are the only structure left out by default.
     */
    var includeContainers: Boolean = false
    var includeAnnotations: Boolean = true

    /**
     * Builds the graph.
     */
    fun build(): MutableGraph<NodeEntity, EdgeEntity> {
        val graph = prototype()

        // This collection is iterated twice. Every class node is added in the first pass so the
        // second pass can draw edges between classes in any order.
        val entries = workspace.entries.values

        // First, we traverse all classes and add them to the graph.
        // We skip nodes check to be a little bit faster. We already have them at our disposal. Thus, no one else
        // could have already added them to the graph.
        for (entry in entries) {
            if (includeClasses) {
                addClassTags(entry.klass)

                graph.addNode(entry.klass)

                if (includeContainers) {
                    // Several classes can share one container, so it is added only the first time
                    // it is seen.
                    graph.containsNode(entry.container) || graph.addNode(entry.container)
                    graph.addContainsEdge(entry.container, entry.klass)
                }

                // Fields and methods are only added when the corresponding flags are enabled.
                if (includeFields) {
                    for (f in entry.klass.fields) {
                        // Fields belong to a single class, so they are added without a presence
                        // check.
                        graph.addNode(f)
                        graph.addMemberEdge(entry.klass, f)

                        if (includeAnnotations) {
                            for (fA in f.annotations) {
                                // The same annotation node may already be present from another
                                // member or class, so it is added only once.
                                graph.containsNode(fA) || graph.addNode(fA)
                                graph.addAnnotatesEdge(fA, f)
                            }
                        }
                    }
                }

                if (includeMethods) {
                    for (m in entry.klass.methods) {
                        graph.addNode(m)
                        graph.addMemberEdge(entry.klass, m)

                        if (includeAnnotations) {
                            for (ma in m.annotations) {
                                graph.containsNode(ma) || graph.addNode(ma)
                                graph.addAnnotatesEdge(ma, m)
                            }
                        }
                    }
                }

                if (includeAnnotations) {
                    for (a in entry.klass.annotations) {
                        graph.containsNode(a) || graph.addNode(a)
                        graph.addAnnotatesEdge(a, entry.klass)
                    }
                }
            }
        }

        // Next, we traverse the classes once again but this time we add all sorts of edges.
        for (entry in entries) {
            if (entry.klass.outerClass != null && includeClasses) {
                // The outer class must be an entry of the workspace, or the !! throws and the
                // whole build fails.
                val outerClassEntry = workspace.entries[entry.klass.outerClass]!!

                graph.addMemberEdge(outerClassEntry.klass, entry.klass)
            }

            if (includeInheritance && includeClasses) {
                for (superClass in entry.supers) {
                    graph.addExtendsEdge(entry.klass, superClass)
                }

                for (interfs in entry.interfaces) {
                    graph.addImplementsEdge(entry.klass, interfs)
                }
            }
        }

        // Annotations linking
        if (includeAnnotations) {
            val types = graph.types

            for (a in types.find(SkeletonAnnotation::class)) {
                // Each annotation node is linked to the class entry of the annotation type it
                // names.
                graph.addInstanceOfEdge(a, workspace.entry(a.name).klass)
            }
        }

        // Namespace structure
        if (includeNamespaces) {
            val namespaces = workspace.namespaces.keys()

            // Converting to a set makes each namespace get a single node even if the keys repeat.
            for (ns in namespaces.toSet()) {
                val nsNode = NamespaceNode(ns)

                graph.addNode(nsNode)

                if (includeClasses) {
                    for (klass in workspace.namespaces[ns]) {
                        graph.addNamespaceEdge(nsNode, klass)
                    }
                }
            }

            if (includeNamespaceRelations) {
                val types = graph.types
                // The tree is seeded with the namespace nodes already in the graph, so relation
                // edges reuse those nodes.
                val namespaceTree = NamespaceTree(types.find(NamespaceNode::class))

                for (ns in namespaces.toSet()) {
                    namespaceTree.addNamespace(ns)
                }

                for (root in namespaceTree.root.children.values) {
                    buildNamespaceForRoot(root, graph)
                }
            }
        }

        return graph
    }

    private fun buildNamespaceForRoot(node: NamespaceNode, graph: MutableGraph<NodeEntity, EdgeEntity>) {
        val queue = LinkedList<NamespaceNode>()

        queue.add(node)

        var hasFoundChildren = false

        while (queue.isNotEmpty()) {
            val tmpNode = queue.pop()

            // Popping a namespace with no children ends only this branch; the walk goes on with
            // the remaining namespaces.
            if (tmpNode.children.isEmpty()) {
                continue
            }

            // Chains of single-child namespaces above the first branching point get no node or
            // edge here. Once a branch with more than one child is found, every namespace visited
            // after it is linked to its children.
            if (tmpNode.children.size > 1) {
                hasFoundChildren = true

                graph.containsNode(tmpNode) || graph.addNode(tmpNode)
            }

            if (hasFoundChildren) {
                graph.containsNode(tmpNode) || graph.addNode(tmpNode)

                for (child in tmpNode.children.values) {
                    graph.containsNode(child) || graph.addNode(child)
                    graph.addMemberEdge(tmpNode, child)
                }
            }

            for (child in tmpNode.children.values) {
                // push and pop both work at the head of the list, so namespaces are visited
                // last-in first-out (depth-first), not in queue order.
                queue.push(child)
            }
        }
    }

    /**
     * Adds tags to the class node.
     *
     * Nesting: outer and nested classes:
     * * class A{ class B {}} for "A$B" add a nested tag
     *
     * Anonymous class:
     * * a name whose part after the last '$' is a number, e.g. "A$B$1", gets an anonymous tag
     */
    private fun addClassTags(skeletonClass: SkeletonClass) {
        val className = skeletonClass.name.name

        if (className.contains('$')) {
            skeletonClass.tag(StructureTags.NESTED)
        }

        // The anonymous check uses the part after the last '$'. For "A$B$1" that part is "1",
        // which parses as an int, so the class is also tagged nested. For "A$B" the part is "B",
        // which does not parse, so no anonymous tag is added.
        if (className.substringAfterLast('$').toIntOrNull() != null) {
            skeletonClass.tag(StructureTags.ANONYMOUS)
        }
    }
}
