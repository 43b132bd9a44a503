/*
 * Builds a directed pseudograph on BaseGraphSupport through DirectedStrategy. The strategy
 * supplies unweighted query storage for vertices and an insertion-ordered edge store.
 */
package com.telralix.cat.bomxray.jgrapht

import org.jgrapht.Graph
import org.jgrapht.GraphType
import org.jgrapht.graph.DefaultGraphType

/**
 * Directed unweighted [QueryGraph] that allows self-loops and multiple edges.
 */
class DirectedPseudograph2<V : Any, E : Any> :
    BaseGraphSupport<V, E>(DefaultGraphType.directedPseudograph(), DirectedStrategy())

private class DirectedStrategy<V, E> : QueryGraphSpecificsStrategy<V, E> {
    /**
     * One factory object serves every vertex and edge type, so it is cast to this V and E; the
     * cast is unchecked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override val querySpecificsFactory =
        DirectUnweightedQuerySpecificsFactory as (Graph<V, E>, GraphType) -> QuerySpecifics<V, E>

    override val queryEdgesSpecificsFactory: (GraphType) -> QueryIntrusiveEdgesSpecifics<V, E> =
        { UniformQueryIntrusiveEdgesSpecifics() }
}
