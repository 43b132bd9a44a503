package com.telralix.cat.bomxray.graph

import com.google.common.graph.EndpointPair

/**
 * Live read-only view of a [base] graph with every edge reversed; an undirected graph is its own transpose.
 */
internal class TransposedGraph<N, E>(private val base: Graph<N, E>) : Graph<N, E> by base {
  override fun incidentNodes(edge: E): EndpointPair<N> =
    base.incidentNodes(edge).let { if (it.isOrdered) EndpointPair.ordered(it.target(), it.source()) else it }

  override fun successors(node: N): Sequence<N> = base.predecessors(node)

  override fun predecessors(node: N): Sequence<N> = base.successors(node)

  override fun inEdges(node: N): Sequence<E> = base.outEdges(node)

  override fun inEdgeSet(node: N): Set<E> = base.outEdgeSet(node)

  override fun outEdges(node: N): Sequence<E> = base.inEdges(node)

  override fun outEdgeSet(node: N): Set<E> = base.inEdgeSet(node)

  override fun inDegree(node: N): Int = base.outDegree(node)

  override fun outDegree(node: N): Int = base.inDegree(node)

  override fun edgesConnecting(nodeU: N, nodeV: N): Sequence<E> = base.edgesConnecting(nodeV, nodeU)

  override fun edgesConnectingSet(nodeU: N, nodeV: N): Set<E> = base.edgesConnectingSet(nodeV, nodeU)

  override fun edgeConnectingOrNull(nodeU: N, nodeV: N): E? = base.edgeConnectingOrNull(nodeV, nodeU)
}

/**
 * Returns a live view of this graph with every edge reversed.
 */
fun <N, E> Graph<N, E>.transpose(): Graph<N, E> =
  if (isDirected) TransposedGraph(this) else this
