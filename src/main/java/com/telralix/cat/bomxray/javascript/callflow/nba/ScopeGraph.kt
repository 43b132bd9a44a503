/*
 * Creates an empty directed scope graph over WorkspaceScope values, backed by a Guava graph that
 * permits self-loops; each call returns a new, independent graph.
 */
package com.telralix.cat.bomxray.javascript.callflow.nba

import com.google.common.graph.EndpointPair
import com.google.common.graph.GraphBuilder
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.guava.MutableBasicGraph
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceScope

fun prototypeScopeGraph(): MutableGraph<WorkspaceScope, EndpointPair<WorkspaceScope>> =
    MutableBasicGraph(GraphBuilder.directed().allowsSelfLoops(true).build<WorkspaceScope>())
