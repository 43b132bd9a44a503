/*
 * Creates an empty directed call graph over FunctionNode values, backed by a Guava graph that
 * permits self-loops so a function calling itself can be recorded.
 */
package com.telralix.cat.bomxray.javascript.callflow.nba

import com.google.common.graph.EndpointPair
import com.google.common.graph.GraphBuilder
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.guava.MutableBasicGraph

fun prototypeCallGraph(): MutableGraph<FunctionNode, EndpointPair<FunctionNode>> =
    MutableBasicGraph(GraphBuilder.directed().allowsSelfLoops(true).build<FunctionNode>())
