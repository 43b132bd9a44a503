/*
 * Defines the storage behind BaseGraphSupport graphs. QuerySpecifics holds the vertices and their
 * edges, and QueryIntrusiveEdgesSpecifics holds each edge with its endpoints.
 * QueryGraphSpecificsStrategy makes one of each for a graph. Both extend JGraphT's specifics with
 * sequence queries.
 */
package com.telralix.cat.bomxray.jgrapht

import org.jgrapht.Graph
import org.jgrapht.GraphType
import org.jgrapht.graph.IntrusiveEdgesSpecifics
import org.jgrapht.graph.UniformIntrusiveEdgesSpecifics
import org.jgrapht.graph.specifics.Specifics

/**
 * Vertex storage of a [QueryGraph] that answers its queries as lazy sequences.
 */
interface QuerySpecifics<V, E> : Specifics<V, E> {
    fun vertices(): Sequence<V>

    fun edgesConnecting(source: V, target: V): Sequence<E>

    fun incidentEdges(vertex: V): Sequence<E>

    fun inEdges(vertex: V): Sequence<E>

    fun outEdges(vertex: V): Sequence<E>
}

/**
 * Edge storage of a [QueryGraph] that lists its edges as a lazy sequence.
 */
interface QueryIntrusiveEdgesSpecifics<V, E> : IntrusiveEdgesSpecifics<V, E> {
    fun edges(): Sequence<E>
}

/**
 * Edge storage in insertion order.
 */
class UniformQueryIntrusiveEdgesSpecifics<V, E> : UniformIntrusiveEdgesSpecifics<V, E>(LinkedHashMap()),
    QueryIntrusiveEdgesSpecifics<V, E> {
    /**
     * edgeMap is the LinkedHashMap given to the superclass, so edges come back in the order they
     * were added.
     */
    override fun edges(): Sequence<E> = edgeMap.keys.asSequence()
}

/**
 * Makes the storage of a [BaseGraphSupport] graph.
 */
interface QueryGraphSpecificsStrategy<V, E> {
    val querySpecificsFactory: (Graph<V, E>, GraphType) -> QuerySpecifics<V, E>

    val queryEdgesSpecificsFactory: (GraphType) -> QueryIntrusiveEdgesSpecifics<V, E>
}
