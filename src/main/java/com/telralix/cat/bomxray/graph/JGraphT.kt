/*
 * Turns a project Graph into a JGraphT Graph according to its concrete class and builds a new
 * adapter on every access. Network-backed graphs are adapted through their network, subgraphs and
 * basic graphs through ImmutableGraphAdapter, and any other class throws IllegalStateException.
 */
package com.telralix.cat.bomxray.graph

import com.telralix.cat.bomxray.graph.guava.BasicGraph
import com.telralix.cat.bomxray.graph.guava.MutableNetworkGraph
import com.telralix.cat.bomxray.graph.guava.NetworkGraph
import org.jgrapht.graph.guava.MutableNetworkAdapter

/**
 * Wrapper from Graph to JGraphT Graph.
 */
val <N : Any, E : Any> Graph<N, E>.jgrapht: org.jgrapht.Graph<N, E>
  get() {
    return when (this) {
      is MutableNetworkGraph -> MutableNetworkAdapter(this.network)

      is NetworkGraph -> NetworkAdapter(this.network)

      is SubGraph, is BasicGraph<*> -> ImmutableGraphAdapter(this)
      else -> {
        throw IllegalStateException("Unsupported graph type: ${this::class.qualifiedName}")
      }
    }
  }
