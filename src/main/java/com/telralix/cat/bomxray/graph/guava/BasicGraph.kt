/*
 * Adapts a Guava Graph, which has no edge objects, to the project's Graph by using the
 * EndpointPair of two nodes as the edge. Most queries pass straight through to the Guava graph.
 * The in- and out-edge views are rebuilt from predecessors and successors. The connecting-edge
 * queries build a pair only when Guava reports an edge. Pairs are ordered on a directed graph and
 * unordered otherwise, to match the pairs Guava's edges() returns.
 */
package com.telralix.cat.bomxray.graph.guava

import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.Graph
import com.google.common.graph.Graph as GuavaGraph

/**
 * Read-only [Graph] over a Guava value-less graph. Each edge is the [EndpointPair] of its nodes, so there are no
 * parallel edges.
 */
open class BasicGraph<N>(open val graph: GuavaGraph<N>) : Graph<N, EndpointPair<N>> {
  override val isDirected: Boolean
    get() = graph.isDirected

  override val allowsParallelEdges: Boolean
    get() = false

  override val allowsSelfLoops: Boolean
    get() = graph.allowsSelfLoops()

  override val nodeCount: Int
    get() = graph.nodes().size

  override val edgeCount: Int
    get() = graph.edges().size

  override fun nodes(): Sequence<N> = graph.nodes().asSequence()

  override fun nodeSet(): Set<N> = graph.nodes()

  override fun edges(): Sequence<EndpointPair<N>> = graph.edges().asSequence()

  override fun edgeSet(): Set<EndpointPair<N>> = graph.edges()

  override fun containsNode(node: N): Boolean = node in graph.nodes()

  /**
   * An unordered pair on a directed graph gives false rather than an error.
   */
  override fun containsEdge(edge: EndpointPair<N>): Boolean = graph.hasEdgeConnecting(edge)

  /**
   * The edge already is its endpoints, so it is returned as is, without checking that the graph
   * holds it.
   */
  override fun incidentNodes(edge: EndpointPair<N>): EndpointPair<N> = edge

  override fun successors(node: N): Sequence<N> = graph.successors(node).asSequence()

  override fun predecessors(node: N): Sequence<N> = graph.predecessors(node).asSequence()

  override fun incidentEdges(node: N): Sequence<EndpointPair<N>> = graph.incidentEdges(node).asSequence()

  override fun incidentEdgeSet(node: N): Set<EndpointPair<N>> = graph.incidentEdges(node)

  /**
   * Guava's Graph has no in-edge query, so one pair is built per predecessor. On a directed graph,
   * a predecessor p of n gives the ordered pair (p, n).
   */
  override fun inEdges(node: N): Sequence<EndpointPair<N>> = predecessors(node).map { endpoints(it, node) }

  override fun inEdgeSet(node: N): Set<EndpointPair<N>> = inEdges(node).toSet()

  override fun outEdges(node: N): Sequence<EndpointPair<N>> = successors(node).map { endpoints(node, it) }

  override fun outEdgeSet(node: N): Set<EndpointPair<N>> = outEdges(node).toSet()

  override fun degree(node: N): Int = graph.degree(node)

  override fun inDegree(node: N): Int = graph.inDegree(node)

  override fun outDegree(node: N): Int = graph.outDegree(node)

  /**
   * Holds zero or one edge, since two nodes can be joined by only one pair.
   */
  override fun edgesConnecting(nodeU: N, nodeV: N): Sequence<EndpointPair<N>> =
    listOfNotNull(edgeConnectingOrNull(nodeU, nodeV)).asSequence()

  override fun edgesConnectingSet(nodeU: N, nodeV: N): Set<EndpointPair<N>> = edgesConnecting(nodeU, nodeV).toSet()

  override fun edgeConnectingOrNull(nodeU: N, nodeV: N): EndpointPair<N>? =
    if (graph.hasEdgeConnecting(nodeU, nodeV)) endpoints(nodeU, nodeV) else null

  /**
   * The orderedness must match the graph, because EndpointPair equality counts ordering. Otherwise
   * a built pair would not equal the one in edges().
   */
  private fun endpoints(nodeU: N, nodeV: N): EndpointPair<N> =
    if (graph.isDirected) EndpointPair.ordered(nodeU, nodeV) else EndpointPair.unordered(nodeU, nodeV)
}
