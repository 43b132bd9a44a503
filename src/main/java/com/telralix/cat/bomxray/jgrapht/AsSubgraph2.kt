/*
 * Presents a read-only filtered view of a JGraphT graph, where a null vertex or edge filter means
 * no restriction on that side. An edge is visible only if it passes the edge filter, exists in the
 * base graph and has both endpoints visible. The two selector lambdas are built once at
 * construction, and the membership, edge query and degree methods run base lookups through them.
 * The vertex and edge sets are Guava views rather than copies, so later changes to the base graph
 * show through.
 */
package com.telralix.cat.bomxray.jgrapht

import com.google.common.collect.Sets
import org.jgrapht.Graph
import org.jgrapht.GraphType
import java.util.Collections

class AsSubgraph2<V, E>(private val base: Graph<V, E>, private val vertexFilter: Set<V>?, private val edgeFilter: Set<E>?) :
  ImmutableGraphSupport<V, E>(), QueryGraph<V, E> {

  private val vertexSelector: (V) -> Boolean = if (vertexFilter == null) { vertex ->
    base.containsVertex(vertex)
  } else { vertex ->
    vertex in vertexFilter && base.containsVertex(vertex)
  }

  /**
   * Sets.intersection is a live view, so later changes to the base graph or the filter are
   * reflected here.
   */
  private val vertexSet: Set<V> =
    vertexFilter?.let { Sets.intersection(vertexFilter, base.vertexSet()) } ?: base.vertexSet()

  /**
   * Because both endpoints must pass vertexSelector, an edge touching a hidden vertex stays out
   * even when the edge filter lists it.
   */
  private val edgeSelector: (E) -> Boolean = if (edgeFilter == null) { edge ->
    base.containsEdge(edge) && vertexSelector(base.getEdgeSource(edge)) && vertexSelector(
      base.getEdgeTarget(
        edge
      )
    )
  } else { edge ->
    edge in edgeFilter && base.containsEdge(edge) && vertexSelector(base.getEdgeSource(edge)) &&
        vertexSelector(base.getEdgeTarget(edge))
  }

  /**
   * With no edge filter but a vertex filter, the base edge set is filtered so edges with hidden
   * endpoints are left out; with neither filter the base edge set is returned as is.
   */
  private val edgeSet: Set<E> =
    edgeFilter?.let { Collections.unmodifiableSet(Sets.filter(edgeFilter, edgeSelector)) }
      ?: vertexFilter?.let { Collections.unmodifiableSet(Sets.filter(base.edgeSet(), edgeSelector)) }
      ?: base.edgeSet()


  override fun getType(): GraphType = base.type


  override fun vertexSet() = vertexSet


  override fun vertices(): Sequence<V> = vertexSet.asSequence()


  override fun containsVertex(vertex: V): Boolean = vertexSelector(vertex)


  override fun edgeSet() = edgeSet


  override fun edges(): Sequence<E> = edgeSet.asSequence()


  override fun containsEdge(edge: E): Boolean = edgeSelector(edge)


  /**
   * Returns null when either endpoint is hidden, whereas edgesConnecting gives an empty sequence
   * in the same case.
   */
  override fun getAllEdges(source: V, target: V): Set<E>? =
    if (vertexSelector(source) && vertexSelector(target))
      base.queryEdgesConnecting(source, target).filter(edgeSelector).toSet()
    else
      null


  override fun edgesConnecting(source: V, target: V): Sequence<E> =
    if (vertexSelector(source) && vertexSelector(target))
      base.queryEdgesConnecting(source, target).filter(edgeSelector)
    else
      emptySequence()


  override fun getEdge(source: V, target: V): E? =
    if (vertexSelector(source) && vertexSelector(target))
      base.queryEdgesConnecting(source, target).filter(edgeSelector).firstOrNull()
    else
      null


  override fun edgesOf(vertex: V): Set<E> = incidentEdges(vertex).toSet()


  /**
   * The vertex itself is not checked, but each incident edge has it as an endpoint, so a hidden
   * vertex yields no edges through edgeSelector.
   */
  override fun incidentEdges(vertex: V): Sequence<E> =
    base.queryIncidentEdges(vertex).filter(edgeSelector)


  override fun incomingEdgesOf(vertex: V): Set<E> = inEdges(vertex).toSet()


  override fun inEdges(vertex: V): Sequence<E> = base.queryInEdges(vertex).filter(edgeSelector)


  override fun outgoingEdgesOf(vertex: V): Set<E> = outEdges(vertex).toSet()


  override fun outEdges(vertex: V): Sequence<E> = base.queryOutEdges(vertex).filter(edgeSelector)


  // self-loops count twice in an undirected graph
  override fun degreeOf(vertex: V): Int =
    if (base.type.isUndirected)
      /**
       * E.g. one visible ordinary edge and one visible self-loop give 1 + 2 = 3.
       */
      base.queryIncidentEdges(vertex).filter(edgeSelector).sumOf {
        1 + if (base.getEdgeSource(it) ==
          base.getEdgeTarget(
            it
          )
        ) 1 else 0
      }
    else
      inDegreeOf(vertex) + outDegreeOf(vertex)


  override fun inDegreeOf(vertex: V): Int =
    if (base.type.isUndirected)
      /**
       * In an undirected graph the in- and out-degree both equal the full degree, including the
       * double count for loops.
       */
      degreeOf(vertex)
    else
      base.queryInEdges(vertex).count(edgeSelector)


  override fun outDegreeOf(vertex: V): Int =
    if (base.type.isUndirected)
      degreeOf(vertex)
    else
      base.queryOutEdges(vertex).count(edgeSelector)


  /**
   * Endpoint and weight lookups go straight to the base graph without checking that the edge is
   * visible in this view.
   */
  override fun getEdgeSource(edge: E): V = base.getEdgeSource(edge)


  override fun getEdgeTarget(edge: E): V = base.getEdgeTarget(edge)


  override fun getEdgeWeight(edge: E): Double = base.getEdgeWeight(edge)

}
