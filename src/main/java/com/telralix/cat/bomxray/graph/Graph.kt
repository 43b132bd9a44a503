/*
 * Declares the read-only graph contract, mirroring Guava's Network: most queries come both as a
 * lazy Sequence and as a Set, and incidentNodes leads from an edge back to its endpoints.
 * containsNodes is the only method with a body, built on containsNode.
 */
package com.telralix.cat.bomxray.graph

import com.google.common.graph.EndpointPair
import mu.KLogger
import mu.KotlinLogging

/**
 * Read-only graph of nodes [N] joined by edge objects [E], as in a Guava `Network`.
 *
 * The sequences are lazy views of the graph; the sets are views or copies, depending on the implementation.
 */
interface Graph<N, E> {
  val isDirected: Boolean
  val allowsParallelEdges: Boolean
  val allowsSelfLoops: Boolean
  val nodeCount: Int
  val edgeCount: Int

  fun nodes(): Sequence<N>
  fun nodeSet(): Set<N>
  fun edges(): Sequence<E>
  fun edgeSet(): Set<E>

  fun containsNode(node: N): Boolean
  fun containsEdge(edge: E): Boolean

  /**
   * True when both endpoints are nodes of this graph.
   */
  fun containsNodes(endpoints: EndpointPair<N>): Boolean =
    containsNode(endpoints.nodeU()) && containsNode(endpoints.nodeV())

  fun incidentNodes(edge: E): EndpointPair<N>
  fun successors(node: N): Sequence<N>
  fun predecessors(node: N): Sequence<N>

  fun incidentEdges(node: N): Sequence<E>
  fun incidentEdgeSet(node: N): Set<E>
  fun inEdges(node: N): Sequence<E>
  fun inEdgeSet(node: N): Set<E>
  fun outEdges(node: N): Sequence<E>
  fun outEdgeSet(node: N): Set<E>

  fun degree(node: N): Int
  fun inDegree(node: N): Int
  fun outDegree(node: N): Int

  fun edgesConnecting(nodeU: N, nodeV: N): Sequence<E>
  fun edgesConnectingSet(nodeU: N, nodeV: N): Set<E>
  /**
   * Null when no edge joins the two nodes.
   */
  fun edgeConnectingOrNull(nodeU: N, nodeV: N): E?

  companion object {
    // A logger shared through the interface's companion.
    val log: KLogger = KotlinLogging.logger {}
  }
}
