package com.telralix.cat.bomxray.graph.guava

import com.google.common.graph.EndpointPair
import com.google.common.graph.MutableNetwork
import com.google.common.graph.NetworkBuilder
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.GraphListener
import com.telralix.cat.bomxray.graph.GraphValidator
import com.telralix.cat.bomxray.graph.MutableGraph

/**
 * Creates a mutable copy of the specified [Graph], optionally with the same nodes and edges.
 *
 * The returned graph is a completely independent `Graph`, and will not reflect subsequent introduced nodes and edges to
 * the original graph.
 */
fun <N, E> Graph<N, E>.toMutableGraph(nodes: Boolean = true, edges: Boolean = true): MutableGraph<N, E> {
  // Only NetworkGraph is supported, since the copy is built from its underlying network.
  check(this is NetworkGraph)
  with(NetworkBuilder.from(network).build<N, E>()) {
    return MutableNetworkGraph(this).apply {
      if (nodes) {
        this@toMutableGraph.nodes().forEach { addNode(it) }
      }
      // Runs after nodes are copied, so every edge finds both endpoints present.
      if (edges) {
        this@toMutableGraph.edges().forEach { addEdge(this@toMutableGraph.incidentNodes(it), it) }
      }
    }
  }
}

/**
 * Mutable [Graph] over a Guava [MutableNetwork].
 */
class MutableNetworkGraph<N, E>(override val network: MutableNetwork<N, E>) : NetworkGraph<N, E>(network),
    MutableGraph<N, E> {
  private val observers = GraphObservers(this)

  override fun addNode(node: N): Boolean = observers.addNode(node) { network.addNode(node) }

  override fun addEdge(nodeU: N, nodeV: N, edge: E): Boolean =
    observers.addEdge(nodeU, nodeV, edge) { network.addEdge(nodeU, nodeV, edge) }

  override fun addEdge(endpoints: EndpointPair<N>, edge: E): Boolean = addEdge(endpoints.nodeU(), endpoints.nodeV(), edge)

  override fun removeNode(node: N): Boolean =
    observers.removeNode(node, if (containsNode(node)) network.incidentEdges(node).toList() else emptyList()) {
      network.removeNode(node)
    }

  override fun removeEdge(edge: E): Boolean = observers.removeEdge(edge) { network.removeEdge(edge) }

  override fun addListener(listener: GraphListener<N, E>) = observers.addListener(listener)

  override fun addValidator(validator: GraphValidator<N, E>) = observers.addValidator(validator)

  override fun removeValidator(validator: GraphValidator<N, E>) = observers.removeValidator(validator)
}
