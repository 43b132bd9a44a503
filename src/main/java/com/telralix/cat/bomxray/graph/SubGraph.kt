/*
 * A filtering view over another graph: every query asks the base and drops what the node and edge
 * filters exclude, so changes to the base show up at once and nothing is copied. The filter sets
 * are held by reference. Counts and sets are recomputed on each call by walking the filtered
 * sequences.
 */
package com.telralix.cat.bomxray.graph

import com.google.common.graph.EndpointPair

/**
 * Live read-only view of a [base] graph. A node is kept when it is in [nodes] (or [nodes] is null) and in the base; an
 * edge is kept when it is in [edges] (or [edges] is null), in the base, and both its endpoints are kept.
 */
class SubGraph<N, E>(
    private val base: Graph<N, E>,
    private val nodes: Set<N>?,
    private val edges: Set<E>?
) : Graph<N, E> {
  override val isDirected: Boolean
    get() = base.isDirected

  override val allowsParallelEdges: Boolean
    get() = base.allowsParallelEdges

  override val allowsSelfLoops: Boolean
    get() = base.allowsSelfLoops

  /**
   * Counted on each call by walking nodes(), so the cost grows with the node set.
   */
  override val nodeCount: Int
    get() = nodes().count()

  override val edgeCount: Int
    get() = edges().count()

  /**
   * Iterates the filter set when there is one, so the order follows that set rather than the base.
   */
  override fun nodes(): Sequence<N> = nodes?.asSequence()?.filter { base.containsNode(it) } ?: base.nodes()

  override fun nodeSet(): Set<N> = nodes().toSet()

  override fun edges(): Sequence<E> = (edges?.asSequence() ?: base.edges()).filter { containsEdge(it) }

  override fun edgeSet(): Set<E> = edges().toSet()

  override fun containsNode(node: N): Boolean = (nodes == null || node in nodes) && base.containsNode(node)

  /**
   * Checks endpoints through this view's containsNodes, so an edge to an excluded node is hidden
   * even when the edge set lists it.
   */
  override fun containsEdge(edge: E): Boolean =
    (edges == null || edge in edges) && base.containsEdge(edge) && containsNodes(base.incidentNodes(edge))

  /**
   * Answers from the base, even for an edge outside the view.
   */
  override fun incidentNodes(edge: E): EndpointPair<N> = base.incidentNodes(edge)

  /**
   * distinct merges parallel edges to one node; with edges x and y from a to b, successors(a)
   * yields b once.
   */
  override fun successors(node: N): Sequence<N> = outEdges(node).map { incidentNodes(it).adjacentNode(node) }.distinct()

  override fun predecessors(node: N): Sequence<N> = inEdges(node).map { incidentNodes(it).adjacentNode(node) }.distinct()

  override fun incidentEdges(node: N): Sequence<E> = base.incidentEdges(node).filter { containsEdge(it) }

  override fun incidentEdgeSet(node: N): Set<E> = incidentEdges(node).toSet()

  override fun inEdges(node: N): Sequence<E> = base.inEdges(node).filter { containsEdge(it) }

  override fun inEdgeSet(node: N): Set<E> = inEdges(node).toSet()

  override fun outEdges(node: N): Sequence<E> = base.outEdges(node).filter { containsEdge(it) }

  override fun outEdgeSet(node: N): Set<E> = outEdges(node).toSet()

  /**
   * A self-loop counts twice, as in Guava.
   */
  override fun degree(node: N): Int =
    incidentEdges(node).count() + incidentEdges(node).count { incidentNodes(it).run { nodeU() == nodeV() } }

  override fun inDegree(node: N): Int = inEdges(node).count()

  override fun outDegree(node: N): Int = outEdges(node).count()

  override fun edgesConnecting(nodeU: N, nodeV: N): Sequence<E> =
    base.edgesConnecting(nodeU, nodeV).filter { containsEdge(it) }

  override fun edgesConnectingSet(nodeU: N, nodeV: N): Set<E> = edgesConnecting(nodeU, nodeV).toSet()

  /**
   * The first filtered edge, so with parallel edges the pick follows the base's iteration order.
   */
  override fun edgeConnectingOrNull(nodeU: N, nodeV: N): E? = edgesConnecting(nodeU, nodeV).firstOrNull()
}
