/*
 * Workspace scope of kind OBJECT, holding its module and member identity, optional parent and
 * location, and defaulting to no callsites and no bindings.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

import com.telralix.cat.bomxray.javascript.agent.summer.ScopeKind

data class ObjectScope(
    override val moduleId: ModuleId,
    override val memberId: MemberId,
    override val parentId: ScopeId?,
    override val location: WorkspaceLocation?,
    override val callsites: List<WorkspaceCallsite> = emptyList(),
    override val binding: Map<String, ScopeId> = emptyMap()
) : WorkspaceScope {
    override val kind: ScopeKind = ScopeKind.OBJECT
}
