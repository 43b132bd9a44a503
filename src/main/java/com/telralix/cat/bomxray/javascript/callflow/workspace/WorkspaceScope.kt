/*
 * Common shape of workspace scopes: an id derived from module and member ids, an optional parent
 * id used to link the scope graph, callsites, and name bindings to other scopes.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

import com.telralix.cat.bomxray.javascript.agent.summer.ScopeKind

interface WorkspaceScope {
    val moduleId: ModuleId

    val memberId: MemberId

    val id: ScopeId
        get() = ScopeId(moduleId = moduleId, memberId = memberId)

    val kind: ScopeKind

    val parentId: ScopeId?

    val location: WorkspaceLocation?

    val callsites: List<WorkspaceCallsite>

    val binding: Map<String, ScopeId>

    /**
     * Variant for scopes that carry a name.
     */
    interface HasName : WorkspaceScope {
        val name: ScopeName
    }
}
