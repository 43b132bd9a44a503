/*
 * Holds one function scope with the same fields as a class scope; only its fixed kind differs.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

import com.telralix.cat.bomxray.javascript.agent.summer.ScopeKind

data class FunctionScope(
    override val moduleId: ModuleId,
    override val memberId: MemberId,
    override val parentId: ScopeId?,
    override val location: WorkspaceLocation?,
    override val callsites: List<WorkspaceCallsite> = emptyList(),
    override val binding: Map<String, ScopeId> = emptyMap(),

    override val name: ScopeName,
) : WorkspaceScope, WorkspaceScope.HasName {
    /**
     * Uses WorkspaceScope's default id through an explicit super call, re-evaluated on every read.
     */
    override val id get() = super<WorkspaceScope>.id
    override val kind = ScopeKind.FUNCTION
}
