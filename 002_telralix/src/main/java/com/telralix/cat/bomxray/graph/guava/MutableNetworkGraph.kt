package com.telralix.cat.bomxray.graph.guava

import com.google.common.graph.NetworkBuilder
import com.telralix.cat.bomxray.graph.Graph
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
