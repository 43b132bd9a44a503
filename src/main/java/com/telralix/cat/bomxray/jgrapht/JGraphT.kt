package com.telralix.cat.bomxray.jgrapht

import org.jgrapht.Graph
import org.jgrapht.Graphs

/**
 * Retrieve immediate neighbour nodes on the opposite side of the edge connected to the node queried.
 */
fun <V: Any, E: Any> Graph<V, E>.oppositeNode(node: V, edge: E): V = Graphs.getOppositeVertex(this, edge, node)

/**
 * Extract subgraph. At least one of [nodes] and [edges] must be given; a missing one means all of this graph's.
 */
fun <V : Any, E : Any> Graph<V, E>.extract(
    nodes: Sequence<V>? = null,
    edges: Sequence<E>? = null
): Graph<V, E> {
    // Both null would mean copying the whole graph, which is refused.
    require(nodes != null || edges != null)
    // Edges are kept only if both endpoints were kept as vertices, so a node subset also trims
    // edges to it.
    return DirectedPseudograph2<V, E>().also { sg ->
        (nodes ?: queryVertices()).filter(::containsVertex).forEach(sg::addVertex)
        (edges ?: queryEdges())
            .filter(::containsEdge)
            .map { edge -> Triple(edge, getEdgeSource(edge), getEdgeTarget(edge)) }.filter { (_, s, t) ->
                sg.containsVertex(s) && sg.containsVertex(t)
            }.forEach { (edge, s, t) ->
                sg.addEdge(s, t, edge)
            }
    }
}
