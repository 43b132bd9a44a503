/*
 * Exposes a directed edge container's unmodifiable incoming and outgoing edges as lazy sequences,
 * wrapped afresh on every property read.
 */
package org.jgrapht.graph.specifics

/**
 * Lazy views of the incoming and outgoing edges of a vertex.
 */
val <V, E> DirectedEdgeContainer<V, E>.incomingEdges: Sequence<E>
    get() = unmodifiableIncomingEdges.asSequence()

val <V, E> DirectedEdgeContainer<V, E>.outgoingEdges: Sequence<E>
    get() = unmodifiableOutgoingEdges.asSequence()
