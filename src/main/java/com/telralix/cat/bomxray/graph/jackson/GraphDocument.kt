/*
 * Converts a graph to and from a JSON-serializable document. create takes a snapshot of the nodes
 * in iteration order. It records each edge as the list positions of its endpoints together with
 * the edge object. applyTo replays the nodes, then the edges, into a mutable graph. The Jackson
 * annotations keep the node and edge classes through a round trip.
 */
package com.telralix.cat.bomxray.graph.jackson

import com.fasterxml.jackson.annotation.JsonIdentityInfo
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.annotation.ObjectIdGenerators
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.MutableGraph

/**
 * JSON form of a graph: its nodes, and its edges with the positions of their endpoints in the node list. Nodes and
 * edges are written with their class, so they are read back as the same classes. Nodes also get an id, so a node
 * that another node refers to is written once and read back as the one node.
 */
@JsonPropertyOrder("version", "nodes", "edges")
class GraphDocument<N, E> {
  /**
   * Written first, by the property order, so a reader meets the format version before any nodes.
   */
  var version: String = VERSION_1

  @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
  @JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator::class)
  var nodes: List<N> = emptyList()

  var edges: List<Edge<E>> = emptyList()

  /**
   * An edge, from the node at [nodeU] to the node at [nodeV] of the node list.
   */
  @JsonPropertyOrder("nodeU", "nodeV", "edge")
  class Edge<E>(
      var nodeU: Int = 0,
      var nodeV: Int = 0,
      @field:JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
      var edge: E? = null
  )

  /**
   * Adds the nodes, then the edges, to the [graph]; returns the [graph].
   */
  @Suppress("UNCHECKED_CAST")
  fun applyTo(graph: MutableGraph<N, E>): MutableGraph<N, E> {
    nodes.forEach { graph.addNode(it) }
    // The positions index this document's node list, so a position out of range throws.
    edges.forEach { graph.addEdge(nodes[it.nodeU], nodes[it.nodeV], it.edge as E) }
    return graph
  }

  companion object {
    const val VERSION_1 = "1"

    fun <N, E> create(graph: Graph<N, E>): GraphDocument<N, E> {
      val nodes = graph.nodes().toList()
      // For example, nodes [a, b, c] give positions a→0, b→1, c→2, so an edge from b to c is
      // written as nodeU 1 and nodeV 2.
      val positions = nodes.withIndex().associate { it.value to it.index }
      return GraphDocument<N, E>().apply {
        this.nodes = nodes
        this.edges = graph.edges().map { edge ->
          val endpoints = graph.incidentNodes(edge)
          // getValue throws when an endpoint is not among the listed nodes.
          Edge(positions.getValue(endpoints.nodeU()), positions.getValue(endpoints.nodeV()), edge)
        }.toList()
      }
    }
  }
}
