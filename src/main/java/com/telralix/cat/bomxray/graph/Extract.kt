package com.telralix.cat.bomxray.graph

import com.telralix.cat.bomxray.graph.guava.toMutableGraph

/**
 * Returns a [MutableGraph] copy of the graph containing only the specified nodes and edges.
 *
 * Nodes that are not part of this graph are ignored, as are edges that are not part of this graph or whose endpoints
 * are not both included in the copy.
 *
 * @param nodes if not specified then all [nodes][Graph.nodes] will be taken
 * @param edges if not specified then all [edges][Graph.edges] will be taken
 * @param N     type of nodes
 * @param E     type of edges
 */
fun <N, E> Graph<N, E>.extract(
    nodes: Sequence<N>? = null,
    edges: Sequence<E>? = null
): MutableGraph<N, E> {
  // Passing neither selection is rejected; callers wanting everything should use toMutableGraph.
  require(nodes != null || edges != null) { """Nodes, edges or both are required""" }

  // Emptiness is noted while the sequences are read, so each sequence is iterated only once.
  var nodesSeen = false
  var edgesSeen = false

  // Starts from an empty copy with the same graph properties, so only selected nodes and edges
  // enter it.
  val copy = toMutableGraph(false, false)

  var nodeCount = 0

  (nodes?.onEach { nodesSeen = true }?.filter { containsNode(it) } ?: this.nodes())
      .forEach {
        copy.addNode(it)
        nodeCount += 1
      }

  if (nodes != null && !nodesSeen) {
    Graph.log.warn { "Nodes sequence is empty" }
  }

  var edgeCount = 0

  (edges?.onEach { edgesSeen = true }?.filter { containsEdge(it) } ?: this.edges())
      .forEach {
        val endpoints = incidentNodes(it)
        // Nodes are added first so edges whose endpoints were left out can be skipped here.
        if (copy.containsNode(endpoints.nodeU()) && copy.containsNode(endpoints.nodeV())) {
          copy.addEdge(endpoints, it)
          edgeCount += 1
        }
      }

  if (edges != null && !edgesSeen) {
    Graph.log.warn { "Edge sequence is empty" }
  }

  if (nodeCount == 0) {
    Graph.log.trace { "Extracted graph with empty node-set" }
  }

  if (edgeCount == 0) {
    Graph.log.trace { "Extracted graph with empty edge-set" }
  }

  return copy
}
