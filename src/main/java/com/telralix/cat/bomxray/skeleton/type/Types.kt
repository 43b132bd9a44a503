/*
 * Answers compatibility queries over a finished type graph by breadth-first search.
 */
package com.telralix.cat.bomxray.skeleton.type

import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.schema.EdgeEntity

/**
 * The graph of types joined by [Compatible], [Extends], [Widen], [Narrow], [Box] and [Unbox] edges.
 */
open class Types(val graph: Graph<Type, EdgeEntity>) {
    /**
     * True when [comparable] is reached from [type] along any edges but [Narrow] ones: a type is compatible with the
     * types it extends, widens to, boxes or unboxes to, transitively. False when either type is not in the graph.
     */
    open fun isCompatible(type: Type, comparable: Type): Boolean {
        if (!graph.containsNode(type) || !graph.containsNode(comparable)) {
            return false
        }
        // seen starts with type, so a cycle back to the start ends that branch instead of looping.
        val seen = mutableSetOf(type)
        val queue = ArrayDeque(seen)
        while (queue.isNotEmpty()) {
            val current = queue.removeFirst()
            // A type is compatible with itself: when type equals comparable, this returns on the
            // first pass.
            if (current == comparable) {
                return true
            }
            // Narrow edges are skipped. If int reaches long by a Widen edge, int is compatible
            // with long; long reaching int only by a Narrow edge is not compatible.
            graph.outEdges(current)
                .filter { it !is Narrow }
                .map { graph.incidentNodes(it).target() }
                .filter { seen.add(it) }
                .forEach { queue.addLast(it) }
        }
        return false
    }
}
