/*
 * Presents a project Graph through JGraphT's read-only Graph interface, passing each query to the
 * matching method of the wrapped graph. The JGraphT graph type is built on the first getType call
 * from the wrapped graph's direction and its parallel-edge and self-loop flags, and it is always
 * unweighted. An edge's source and target are the nodeU and nodeV of the node pair returned for
 * it.
 */
package com.telralix.cat.bomxray.graph

import com.telralix.cat.bomxray.jgrapht.ImmutableGraphSupport
import org.jgrapht.GraphType
import org.jgrapht.graph.DefaultGraphType

/**
 * Wrapper from Graph to JGraphT Graph.
 */
internal class ImmutableGraphAdapter<N : Any, E : Any>(private val graph: Graph<N, E>) : ImmutableGraphSupport<N, E>() {
  /**
   * Built lazily and then reused, so the wrapped graph's direction and flags are read only once.
   */
  private val typeLazy by lazy {
    val baseType = if (graph.isDirected) {
      DefaultGraphType.Builder().directed()
    }
    else {
      DefaultGraphType.Builder().undirected()
    }

    baseType
        .weighted(false)
        .allowMultipleEdges(graph.allowsParallelEdges)
        .allowSelfLoops(graph.allowsSelfLoops)
        .build()
  }

  override fun getType(): GraphType {
    return typeLazy
  }

  override fun vertexSet(): Set<N> {
    return graph.nodeSet()
  }

  override fun containsVertex(vertex: N): Boolean {
    return graph.containsNode(vertex)
  }

  override fun edgeSet(): Set<E> {
    return graph.edgeSet()
  }

  override fun containsEdge(edge: E): Boolean {
    return graph.containsEdge(edge)
  }

  override fun getAllEdges(source: N, target: N): Set<E> {
    return graph.edgesConnectingSet(source, target)
  }

  override fun getEdge(source: N, target: N): E? {
    return graph.edgeConnectingOrNull(source, target)
  }

  override fun edgesOf(vertex: N): Set<E> {
    return graph.incidentEdgeSet(vertex)
  }

  override fun incomingEdgesOf(vertex: N): Set<E> {
    return graph.inEdgeSet(vertex)
  }

  override fun outgoingEdgesOf(vertex: N): Set<E> {
    return graph.outEdgeSet(vertex)
  }

  override fun degreeOf(vertex: N): Int {
    return graph.degree(vertex)
  }

  override fun inDegreeOf(vertex: N): Int {
    return graph.inDegree(vertex)
  }

  override fun outDegreeOf(vertex: N): Int {
    return graph.outDegree(vertex)
  }

  override fun getEdgeSource(edge: E): N {
    return graph.incidentNodes(edge).nodeU()
  }

  override fun getEdgeTarget(edge: E): N {
    return graph.incidentNodes(edge).nodeV()
  }

  override fun getEdgeWeight(edge: E): Double {
    // Every edge weighs 1.0, so a weighted algorithm such as shortest path counts edges, which
    // matches weighted(false) above.
    return 1.0
  }
}
