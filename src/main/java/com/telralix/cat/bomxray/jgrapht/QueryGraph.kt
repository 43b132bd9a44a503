/*
 * Extends JGraphT's Graph with queries that return sequences. The extension functions run the same
 * queries on any Graph: lazily through the QueryGraph methods when the graph is one, otherwise
 * over the sets JGraphT returns. Callers can therefore query any graph one way without knowing its
 * implementation.
 */
package com.telralix.cat.bomxray.jgrapht

import org.jgrapht.Graph

/**
 * JGraphT [Graph] that also answers its queries as lazy sequences.
 */
interface QueryGraph<V, E> : Graph<V, E> {
    fun vertices(): Sequence<V>

    fun edges(): Sequence<E>

    fun edgesConnecting(source: V, target: V): Sequence<E>

    fun incidentEdges(vertex: V): Sequence<E>

    fun inEdges(vertex: V): Sequence<E>

    fun outEdges(vertex: V): Sequence<E>
}

/*
 * Queries of any JGraphT graph as sequences: lazy for a QueryGraph, over the graph's sets otherwise.
 */

fun <V, E> Graph<V, E>.queryVertices(): Sequence<V> =
    if (this is QueryGraph) vertices() else vertexSet().asSequence()

fun <V, E> Graph<V, E>.queryEdges(): Sequence<E> =
    if (this is QueryGraph) edges() else edgeSet().asSequence()

/**
 * JGraphT's getAllEdges returns null when either vertex is absent, and that becomes an empty
 * sequence here instead of a null.
 */
fun <V, E> Graph<V, E>.queryEdgesConnecting(source: V, target: V): Sequence<E> =
    if (this is QueryGraph) edgesConnecting(source, target) else getAllEdges(source, target)?.asSequence().orEmpty()

fun <V, E> Graph<V, E>.queryIncidentEdges(vertex: V): Sequence<E> =
    if (this is QueryGraph) incidentEdges(vertex) else edgesOf(vertex).asSequence()

fun <V, E> Graph<V, E>.queryInEdges(vertex: V): Sequence<E> =
    if (this is QueryGraph) inEdges(vertex) else incomingEdgesOf(vertex).asSequence()

fun <V, E> Graph<V, E>.queryOutEdges(vertex: V): Sequence<E> =
    if (this is QueryGraph) outEdges(vertex) else outgoingEdgesOf(vertex).asSequence()
