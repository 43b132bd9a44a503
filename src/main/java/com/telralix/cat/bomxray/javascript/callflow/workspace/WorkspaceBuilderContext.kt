/*
 * Collects scopes during a build and turns them into a Workspace holding the scope list and a
 * parent-to-child scope graph. The list is synchronized so that scopes can be added from several
 * threads. Building the graph iterates the list, so scopes should stop arriving before
 * makeWorkspace is called.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.maybeAddEdge
import com.telralix.cat.bomxray.graph.maybeAddNode
import com.telralix.cat.bomxray.javascript.callflow.nba.prototypeScopeGraph
import mu.KotlinLogging
import java.util.Collections

class WorkspaceBuilderContext {
    private val scopes = Collections.synchronizedList<WorkspaceScope>(mutableListOf())

    val scopeCount: Int
        get() = scopes.size

    fun addScope(scope: WorkspaceScope): WorkspaceBuilderContext {
        log.trace { "Add scope: $scope" }
        scopes.add(scope)
        return this
    }

    fun makeWorkspace(): Workspace = Workspace(scopes, buildScopeGraph())

    fun buildScopeGraph(): Graph<WorkspaceScope, EndpointPair<WorkspaceScope>> {
        log.debug { "Builing scope graph ..." }

        val graph = prototypeScopeGraph()
        // If two scopes share an id, the later one wins in the lookup.
        val scopeLookup = scopes.associateBy { it.id }

        scopes.forEach { scope ->
            graph.maybeAddNode(scope)
            scope.parentId?.also {
                // getValue throws NoSuchElementException when a parent id has no collected scope.
                val parent = scopeLookup.getValue(it)
                graph.maybeAddNode(parent)
                // Edges are ordered from parent to child.
                val pair = EndpointPair.ordered(parent, scope)
                graph.maybeAddEdge(parent, scope, pair)
            }
        }

        log.debug { "Built scope graph; ${graph.nodeCount} nodes; ${graph.edgeCount} edges" }

        return graph
    }

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
