/*
 * Declares the changeable graph and a factory for it: create applies a builder block to defaults
 * of a directed graph with no self-loops and no parallel edges, builds a Guava network from them,
 * and wraps it in MutableNetworkGraph with the schema and type index attached.
 */
package com.telralix.cat.bomxray.graph

import com.google.common.graph.EndpointPair
import com.google.common.graph.NetworkBuilder
import com.telralix.cat.bomxray.graph.guava.MutableNetworkGraph
import com.telralix.cat.bomxray.graph.index.TypeIndex
import com.telralix.cat.bomxray.graph.index.attachTypes
import com.telralix.cat.bomxray.graph.schema.Schema
import com.telralix.cat.bomxray.graph.schema.setSchema

/**
 * A [Graph] that can be changed. [GraphValidator]s are asked before each change and [GraphListener]s are told after
 * each change that took place.
 */
interface MutableGraph<N, E> : Graph<N, E> {
  /**
   * Returns false when the node is already present.
   */
  fun addNode(node: N): Boolean

  /**
   * Adds the edge, and any endpoint not yet present; returns false when the edge is already present.
   */
  fun addEdge(nodeU: N, nodeV: N, edge: E): Boolean

  /**
   * Same as the two-node form, with the endpoints given as one pair.
   */
  fun addEdge(endpoints: EndpointPair<N>, edge: E): Boolean

  /**
   * Removes the node with its incident edges.
   */
  fun removeNode(node: N): Boolean

  fun removeEdge(edge: E): Boolean

  fun addListener(listener: GraphListener<N, E>)
  fun addValidator(validator: GraphValidator<N, E>)
  fun removeValidator(validator: GraphValidator<N, E>)

  /**
   * Properties of the graph that [create] builds.
   */
  class Builder<N, E> {
    // Defaults give a directed graph that rejects self-loops and parallel edges unless the block
    // changes them.
    var directed: Boolean = true
    var allowSelfLoops: Boolean = false
    var allowParallelEdges: Boolean = false
    var schema: Schema? = null
    // Null means create attaches a fresh TypeIndex of its own.
    var types: TypeIndex? = null
  }

  companion object {
    /**
     * Creates an empty graph over a Guava `MutableNetwork`. The schema, if any, validates every node and edge added;
     * the type index (a default one if none is given) is kept up to date with the graph.
     */
    fun <N, E> create(block: Builder<N, E>.() -> Unit = {}): MutableGraph<N, E> {
      val builder = Builder<N, E>().apply(block)
      // Guava fixes directedness, self-loops and parallel edges when the network is built; they
      // cannot be changed on the graph later.
      val network = (if (builder.directed) NetworkBuilder.directed() else NetworkBuilder.undirected())
          .allowsSelfLoops(builder.allowSelfLoops)
          .allowsParallelEdges(builder.allowParallelEdges)
          .build<N, E>()
      return MutableNetworkGraph(network).apply {
        // Schema and types are set after wrapping, so they bind to the MutableNetworkGraph that
        // callers receive, not to the raw network.
        setSchema(builder.schema)
        attachTypes(builder.types ?: TypeIndex())
      }
    }
  }
}
