/*
 * Implements a mutable graph that keeps two stores in step, both built from the strategy when the
 * object is created. One is a per-vertex store holding vertices, adjacency and connecting-edge
 * lookup; the other is an edge store holding each edge's source, target and weight. Queries go to
 * whichever store holds the data, adding an edge writes to both stores, and removing an edge
 * clears it from both. Callers must supply their own vertex and edge objects, because the supplier
 * getters and the no-argument creation methods throw. Removing a vertex first removes every edge
 * touching it.
 */
package com.telralix.cat.bomxray.jgrapht

import java.util.Collections
import java.util.function.Supplier

import kotlin.sequences.Sequence

import org.jgrapht.GraphType
import org.jgrapht.graph.AbstractGraph

/**
 * Mutable [QueryGraph] implementation whose storage is supplied by a [QueryGraphSpecificsStrategy].
 */
abstract class BaseGraphSupport<V : Any, E : Any>(
    private val type: GraphType,
    strategy: QueryGraphSpecificsStrategy<V, E>
) : AbstractGraph<V, E>(), QueryGraph<V, E> {
    /**
     * Per-vertex store. DirectedQuerySpecifics calls back into this graph for containsVertex, type
     * and getEdgeTarget, and those calls read this same field.
     */
    private val specifics = strategy.querySpecificsFactory(this, type)
    /**
     * Edge store, which is the source of truth for containsEdge, edgeSet and each edge's endpoints
     * and weight.
     */
    private val intrusiveEdgesSpecifics = strategy.queryEdgesSpecificsFactory(type)

    override fun getType(): GraphType = type

    override fun getVertexSupplier(): Supplier<V> {
        throw UnsupportedOperationException()
    }

    /**
     * Read-only view, so later changes to the store still show through it.
     */
    override fun vertexSet(): Set<V> = Collections.unmodifiableSet(specifics.vertexSet)

    override fun vertices(): Sequence<V> = specifics.vertices()

    override fun containsVertex(vertex: V): Boolean {
        val test = specifics.vertexSet.contains(vertex)
        return test
    }

    override fun addVertex(): V {
        throw UnsupportedOperationException()
    }

    /**
     * A vertex that is already present returns false and leaves the store untouched.
     */
    override fun addVertex(vertex: V): Boolean = if (containsVertex(vertex)) {
        false
    } else {
        specifics.addVertex(vertex)
        true
    }

    override fun removeVertex(vertex: V): Boolean {
        return if (containsVertex(vertex)) {
            // Each incident edge is cleared from both stores before the vertex goes, so no edge
            // still names a missing vertex.
            edgesOf(vertex).forEach { removeEdge(it) }
            specifics.vertexSet.remove(vertex)
            true
        } else {
            false
        }
    }

    override fun getEdgeSupplier(): Supplier<E> {
        throw UnsupportedOperationException()
    }

    override fun edgeSet(): Set<E?> = Collections.unmodifiableSet(intrusiveEdgesSpecifics.edgeSet)

    override fun edges(): Sequence<E> = intrusiveEdgesSpecifics.edges()

    override fun containsEdge(edge: E): Boolean {
        return intrusiveEdgesSpecifics.containsEdge(edge)
    }

    override fun getAllEdges(source: V, target: V): Set<E?>? =
        specifics.getAllEdges(source, target)

    override fun edgesConnecting(source: V, target: V): Sequence<E> =
        specifics.edgesConnecting(source, target)

    override fun getEdge(source: V, target: V): E? = specifics.getEdge(source, target)

    override fun addEdge(source: V, target: V): E {
        throw UnsupportedOperationException()
    }

    override fun addEdge(source: V, target: V, edge: E): Boolean {
        // Both endpoints must already be vertices; AbstractGraph's check throws when either is
        // absent.
        assertVertexExist(source)
        assertVertexExist(target)
        if (!type.isAllowingSelfLoops && source == target) {
            throw IllegalArgumentException("Self loops are forbidden")
        }
        if (!type.isAllowingMultipleEdges) {
            // The adjacency slot is claimed first, and the claim fails if the pair is already
            // connected. Example: with e1 already between A and B, adding e2 from A to B returns
            // false here.
            return if (!specifics.addEdgeToTouchingVerticesIfAbsent(source, target, edge)) {
                false
            } else {
                var added = false
                try {
                    added = intrusiveEdgesSpecifics.add(edge, source, target)
                } finally {
                    // If the edge store refused the edge or threw, the adjacency entry is rolled
                    // back so the two stores still agree.
                    if (!added) {
                        specifics.removeEdgeFromTouchingVertices(source, target, edge)
                    }
                }
                added
            }
        } else {
            // When parallel edges are allowed, the edge store decides: an edge object it already
            // holds returns false and adjacency is not written.
            return if (intrusiveEdgesSpecifics.add(edge, source, target)) {
                specifics.addEdgeToTouchingVertices(source, target, edge)
                true
            } else {
                false
            }
        }
    }

    override fun removeEdge(edge: E): Boolean {
        return if (containsEdge(edge)) {
            // Source and target are read before the edge store's remove discards them.
            specifics.removeEdgeFromTouchingVertices(getEdgeSource(edge), getEdgeTarget(edge), edge)
            intrusiveEdgesSpecifics.remove(edge)
            true
        } else {
            false
        }
    }

    override fun edgesOf(vertex: V): Set<E> = specifics.edgesOf(vertex)

    override fun incidentEdges(vertex: V): Sequence<E> = specifics.incidentEdges(vertex)

    override fun incomingEdgesOf(vertex: V): Set<E?> = specifics.incomingEdgesOf(vertex)

    override fun inEdges(vertex: V): Sequence<E> = specifics.inEdges(vertex)

    override fun outgoingEdgesOf(vertex: V): Set<E?> = specifics.outgoingEdgesOf(vertex)

    override fun outEdges(vertex: V): Sequence<E> = specifics.outEdges(vertex)

    override fun degreeOf(vertex: V): Int = specifics.degreeOf(vertex)

    override fun inDegreeOf(vertex: V): Int = specifics.inDegreeOf(vertex)

    override fun outDegreeOf(vertex: V): Int = specifics.outDegreeOf(vertex)

    override fun removeEdge(source: V, target: V): E? {
        // Only the single edge chosen by getEdge is removed, even if parallel edges join the same
        // pair.
        val edge = getEdge(source, target)
        return if (edge != null) {
            specifics.removeEdgeFromTouchingVertices(source, target, edge)
            intrusiveEdgesSpecifics.remove(edge)
            edge
        } else {
            null
        }
    }

    override fun getEdgeSource(edge: E): V = intrusiveEdgesSpecifics.getEdgeSource(edge)

    override fun getEdgeTarget(edge: E): V = intrusiveEdgesSpecifics.getEdgeTarget(edge)

    override fun getEdgeWeight(edge: E): Double = intrusiveEdgesSpecifics.getEdgeWeight(edge)

    override fun setEdgeWeight(edge: E, weight: Double) {
        intrusiveEdgesSpecifics.setEdgeWeight(edge, weight)
    }
}
