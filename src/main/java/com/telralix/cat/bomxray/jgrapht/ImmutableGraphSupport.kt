/*
 * Base for read-only graphs. Every mutating method raises IllegalStateException through Kotlin's
 * error(), and the supplier getters throw UnsupportedOperationException, so subclasses only
 * implement queries.
 */
package com.telralix.cat.bomxray.jgrapht

import java.util.function.Supplier

import org.jgrapht.graph.AbstractGraph

abstract class ImmutableGraphSupport<V, E>() : AbstractGraph<V, E>() {
    /**
     * Returning Nothing lets each override use this call as its body, whatever its declared return
     * type.
     */
    private fun enforceImmutable(): Nothing =
        error("Subgraph is immutable")

    override fun addEdge(source: V, target: V): E = enforceImmutable()

    override fun addEdge(source: V, target: V, edge: E): Boolean = enforceImmutable()

    override fun addVertex(): V = enforceImmutable()

    override fun addVertex(vertex: V): Boolean = enforceImmutable()

    override fun removeEdge(source: V, target: V): E = enforceImmutable()

    override fun removeEdge(edge: E): Boolean = enforceImmutable()

    override fun removeVertex(vertex: V): Boolean = enforceImmutable()

    override fun setEdgeWeight(edge: E, weight: Double): Unit = enforceImmutable()

    override fun getVertexSupplier(): Supplier<V> {
        throw UnsupportedOperationException()
    }

    override fun getEdgeSupplier(): Supplier<E> {
        throw UnsupportedOperationException()
    }
}
