/*
 * Describes one function-like scope as a node in a call graph: its names, scope kind, module name
 * and scope id, whether it comes from a dependency, and where in the workspace it sits when that
 * is known.
 */
package com.telralix.cat.bomxray.javascript.callflow.nba

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.TaggableNode
import com.telralix.cat.bomxray.javascript.agent.summer.ScopeKind
import com.telralix.cat.bomxray.javascript.callflow.workspace.ScopeId
import com.telralix.cat.bomxray.javascript.callflow.workspace.ScopeName
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceLocation

@Node(FunctionNode.LABEL)
data class FunctionNode(
    val names: Collection<ScopeName>,
    val kind: ScopeKind,
    val moduleName: ScopeName,
    val scopeId: ScopeId,
    val dependency: Boolean,
    val location: WorkspaceLocation? = null
) : TaggableNode() {
    companion object {
        const val LABEL: String = "FunctionNode"
    }
}
