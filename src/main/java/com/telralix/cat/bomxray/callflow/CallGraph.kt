/*
 * Creates a new, empty directed graph of method signatures, wrapped in the project's mutable graph
 * type.
 */
package com.telralix.cat.bomxray.callflow

import com.google.common.graph.EndpointPair
import com.google.common.graph.GraphBuilder
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.guava.MutableBasicGraph
import com.telralix.cat.bomxray.skeleton.MethodSignature

fun prototype(): MutableGraph<MethodSignature, EndpointPair<MethodSignature>> {
    // Self-loops are allowed so that a method calling itself can be stored as an edge.
    val ggraph = GraphBuilder.directed().allowsSelfLoops(true).build<MethodSignature>()

    return MutableBasicGraph(ggraph)
}
