package com.telralix.cat.bomxray.javascript.callflow.workspace

import com.telralix.cat.bomxray.javascript.agent.summer.ScopeKind

/**
 * A block scope within a workspace module.
 */
data class BlockScope(
    /**
     * The module containing this scope.
     */
    override val moduleId: ModuleId,

    /**
     * The member identifier of this scope within its module.
     */
    override val memberId: MemberId,

    /**
     * The parent scope of this scope, if any.
     */
    override val parentId: ScopeId?,

    /**
     * The source location where the scope is declared.
     */
    override val location: WorkspaceLocation?,

    /**
     * The [WorkspaceCallsite]s within this scope.
     */
    override val callsites: List<WorkspaceCallsite> = emptyList(),

    /**
     * Names bound in this scope, mapped to the scopes they refer to.
     */
    override val binding: Map<String, ScopeId> = emptyMap(),
) : WorkspaceScope
{
    // Fixed for every block scope and not a constructor parameter, so it never takes part in copy
    // or the data-class component functions, though equals still compares it.
    override val kind: ScopeKind = ScopeKind.BLOCK
}
