/*
 * Adds mutation to BasicGraph and routes each change through GraphObservers, so validators and
 * listeners see it. Guava stores only endpoints, so the edge argument is only shown to validators
 * and listeners. The stored edge is the pair Guava forms from the two nodes.
 */
package com.telralix.cat.bomxray.graph.guava

import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.GraphListener
import com.telralix.cat.bomxray.graph.GraphValidator
import com.telralix.cat.bomxray.graph.MutableGraph
import com.google.common.graph.MutableGraph as GuavaMutableGraph

/**
 * Mutable [BasicGraph] over a Guava value-less mutable graph. An edge added is the pair of its endpoints; the edge
 * object passed in is not kept.
 */
class MutableBasicGraph<N>(override val graph: GuavaMutableGraph<N>) : BasicGraph<N>(graph),
    MutableGraph<N, EndpointPair<N>> {
  private val observers = GraphObservers(this)

  override fun addNode(node: N): Boolean = observers.addNode(node) { graph.addNode(node) }

  /**
   * putEdge does not take the edge object. It returns false when the nodes are already connected,
   * and then no listener is told.
   */
  override fun addEdge(nodeU: N, nodeV: N, edge: EndpointPair<N>): Boolean =
    observers.addEdge(nodeU, nodeV, edge) { graph.putEdge(nodeU, nodeV) }

  override fun addEdge(endpoints: EndpointPair<N>, edge: EndpointPair<N>): Boolean =
    addEdge(endpoints.nodeU(), endpoints.nodeV(), edge)

  override fun removeNode(node: N): Boolean =
    observers.removeNode(node, if (containsNode(node)) graph.incidentEdges(node).toList() else emptyList()) {
      graph.removeNode(node)
    }

  override fun removeEdge(edge: EndpointPair<N>): Boolean = observers.removeEdge(edge) { graph.removeEdge(edge) }

  override fun addListener(listener: GraphListener<N, EndpointPair<N>>) = observers.addListener(listener)

  override fun addValidator(validator: GraphValidator<N, EndpointPair<N>>) = observers.addValidator(validator)

  override fun removeValidator(validator: GraphValidator<N, EndpointPair<N>>) = observers.removeValidator(validator)
}
