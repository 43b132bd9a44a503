/*
 * Builds a filtered copy of a graph. Accepted nodes are added first, then each accepted edge whose
 * endpoints were both kept, with the original edge objects.
 */
package com.telralix.cat.bomxray.graph.transform

import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.guava.toMutableGraph
import java.util.function.Function
import java.util.function.Predicate

/**
 * Copies a graph with the nodes that the [predicate] accepts, and the accepted edges whose endpoints are both kept. The
 * copy has no schema.
 */
class EntityFilterGraphTransform<N, E>(private val predicate: Predicate<Any?>) : Function<Graph<N, E>, Graph<N, E>> {
  override fun apply(graph: Graph<N, E>): Graph<N, E> {
    val copy = graph.toMutableGraph(nodes = false, edges = false)
    graph.nodes().filter { predicate.test(it) }.forEach { copy.addNode(it) }
    // Edges are checked only after every node is added, so containsNodes sees the final set of
    // kept nodes. An accepted edge that touches a dropped node is left out.
    graph.edges()
        .filter { predicate.test(it) && copy.containsNodes(graph.incidentNodes(it)) }
        .forEach { copy.addEdge(graph.incidentNodes(it), it) }
    return copy
  }
}
