/*
 * Adapts a Guava Network, whose edges are objects of their own, to the project's Graph. Every
 * member delegates to the network, so the view follows any later change to it. Set results are
 * Guava's own views, and Sequence results iterate those views lazily.
 */
package com.telralix.cat.bomxray.graph.guava

import com.google.common.graph.EndpointPair
import com.google.common.graph.Network
import com.telralix.cat.bomxray.graph.Graph

/**
 * Read-only [Graph] over a Guava [Network]; every member reads the network.
 */
open class NetworkGraph<N, E>(open val network: Network<N, E>) : Graph<N, E> {
  override val isDirected: Boolean
    get() = network.isDirected

  override val allowsParallelEdges: Boolean
    get() = network.allowsParallelEdges()

  override val allowsSelfLoops: Boolean
    get() = network.allowsSelfLoops()

  override val nodeCount: Int
    get() = network.nodes().size

  override val edgeCount: Int
    get() = network.edges().size

  override fun nodes(): Sequence<N> = network.nodes().asSequence()

  override fun nodeSet(): Set<N> = network.nodes()

  override fun edges(): Sequence<E> = network.edges().asSequence()

  override fun edgeSet(): Set<E> = network.edges()

  override fun containsNode(node: N): Boolean = node in network.nodes()

  override fun containsEdge(edge: E): Boolean = edge in network.edges()

  /**
   * Fails for an edge the network does not contain, since Guava's incidentNodes throws then.
   */
  override fun incidentNodes(edge: E): EndpointPair<N> = network.incidentNodes(edge)

  override fun successors(node: N): Sequence<N> = network.successors(node).asSequence()

  override fun predecessors(node: N): Sequence<N> = network.predecessors(node).asSequence()

  override fun incidentEdges(node: N): Sequence<E> = network.incidentEdges(node).asSequence()

  override fun incidentEdgeSet(node: N): Set<E> = network.incidentEdges(node)

  /**
   * Unlike BasicGraph, in- and out-edges come from the network itself, so each parallel edge is
   * listed.
   */
  override fun inEdges(node: N): Sequence<E> = network.inEdges(node).asSequence()

  override fun inEdgeSet(node: N): Set<E> = network.inEdges(node)

  override fun outEdges(node: N): Sequence<E> = network.outEdges(node).asSequence()

  override fun outEdgeSet(node: N): Set<E> = network.outEdges(node)

  override fun degree(node: N): Int = network.degree(node)

  override fun inDegree(node: N): Int = network.inDegree(node)

  override fun outDegree(node: N): Int = network.outDegree(node)

  /**
   * Lists several edges when the network has parallel edges, and is empty when the nodes are not
   * connected.
   */
  override fun edgesConnecting(nodeU: N, nodeV: N): Sequence<E> = network.edgesConnecting(nodeU, nodeV).asSequence()

  override fun edgesConnectingSet(nodeU: N, nodeV: N): Set<E> = network.edgesConnecting(nodeU, nodeV)

  /**
   * Guava throws when more than one edge connects the nodes, so this gives a single answer only
   * without parallel edges.
   */
  override fun edgeConnectingOrNull(nodeU: N, nodeV: N): E? = network.edgeConnectingOrNull(nodeU, nodeV)
}
