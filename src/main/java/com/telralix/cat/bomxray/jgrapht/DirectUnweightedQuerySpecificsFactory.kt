/*
 * Builds a DirectedQuerySpecifics with array-backed edge sets; the type argument is ignored.
 */
package com.telralix.cat.bomxray.jgrapht

import org.jgrapht.Graph
import org.jgrapht.GraphType
import org.jgrapht.graph.specifics.ArrayUnenforcedSetEdgeSetFactory

internal val DirectUnweightedQuerySpecificsFactory = { graph: Graph<Any, Any>, type: GraphType ->
    DirectedQuerySpecifics(graph, ArrayUnenforcedSetEdgeSetFactory<Any, Any>())
}
