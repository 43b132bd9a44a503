/*
 * Contract for producing a graph whose vertices are WorkspaceScope values and whose edges are
 * endpoint pairs.
 */
package com.telralix.cat.bomxray.javascript.callflow.nba

import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceScope

interface ScopeGraphBuilder {
    fun build(): Graph<WorkspaceScope, EndpointPair<WorkspaceScope>>
}
