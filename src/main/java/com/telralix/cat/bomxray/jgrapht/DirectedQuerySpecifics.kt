/*
 * Provides directed per-vertex storage on top of JGraphT's fast-lookup specifics. Vertices are
 * kept in a LinkedHashMap, so they iterate in insertion order, and edges are indexed by (source,
 * target) pair. Lazy Sequence views are added over that same data. Vertex membership, graph type
 * and edge targets are read from the owning graph.
 */
package com.telralix.cat.bomxray.jgrapht

import org.jgrapht.Graph
import org.jgrapht.alg.util.Pair
import org.jgrapht.graph.EdgeSetFactory
import org.jgrapht.graph.specifics.FastLookupDirectedSpecifics
import org.jgrapht.graph.specifics.incomingEdges
import org.jgrapht.graph.specifics.outgoingEdges

class DirectedQuerySpecifics<V, E>(graph: Graph<V, E>, edgeSetFactory: EdgeSetFactory<V, E>) :
    FastLookupDirectedSpecifics<V, E>(graph, LinkedHashMap(), HashMap<Pair<V, V>, MutableSet<E>>(), edgeSetFactory),
    QuerySpecifics<V, E> {

    override fun vertices(): Sequence<V> = this.vertexMap.keys.asSequence()

    override fun edgesConnecting(source: V, target: V): Sequence<E> =
        if (graph.containsVertex(source) && graph.containsVertex(target)) {
            // A pair with no recorded edges yields an empty sequence rather than null.
            this.touchingVerticesToEdgeMap.get(Pair(source, target))?.asSequence() ?: emptySequence<E>()
        } else {
            emptySequence<E>()
        }

    /**
     * Example: a loop e on A is in both lists; filtering outgoing edges whose target is A leaves e
     * counted once.
     */
    override fun incidentEdges(vertex: V): Sequence<E> = getEdgeContainer(vertex).let { container ->
        if (graph.type.isAllowingSelfLoops) {
            // self loops already appear among the incoming edges
            container.incomingEdges +  container.outgoingEdges.filter { graph.getEdgeTarget(it) != vertex }
        } else {
            container.incomingEdges + container.outgoingEdges
        }
    }

    override fun inEdges(vertex: V): Sequence<E> = getEdgeContainer(vertex).incomingEdges

    override fun outEdges(vertex: V): Sequence<E> = getEdgeContainer(vertex).outgoingEdges

}
