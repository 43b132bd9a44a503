/*
 * Exposes a Guava Network as a JGraphT Graph. Queries come from JGraphT's BaseNetworkAdapter,
 * while every method that adds or removes vertices or edges, or sets an edge weight, throws
 * UnsupportedOperationException, so callers get a read-only view.
 */
package com.telralix.cat.bomxray.graph

import com.google.common.graph.Network
import org.jgrapht.graph.guava.BaseNetworkAdapter

internal class NetworkAdapter<N : Any, E : Any>(network: Network<N, E>) : BaseNetworkAdapter<N, E, Network<N, E>>(
    network) {
  /**
   * Returns whatever the base adapter's clone produces, since this class adds no state of its own
   * that would need copying.
   */
  override fun clone(): Any {
    return super.clone()
  }

  override fun addEdge(source: N, target: N): E {
    throw UnsupportedOperationException()
  }

  override fun addEdge(source: N, target: N, e: E): Boolean {
    throw UnsupportedOperationException()
  }

  override fun addVertex(): N {
    throw UnsupportedOperationException()
  }

  override fun addVertex(vertex: N): Boolean {
    throw UnsupportedOperationException()
  }

  override fun removeEdge(source: N, target: N): E {
    throw UnsupportedOperationException()
  }

  override fun removeEdge(edge: E): Boolean {
    throw UnsupportedOperationException()
  }

  override fun removeVertex(vertex: N): Boolean {
    throw UnsupportedOperationException()
  }

  override fun setEdgeWeight(edge: E, weight: Double) {
    throw UnsupportedOperationException()
  }
}
