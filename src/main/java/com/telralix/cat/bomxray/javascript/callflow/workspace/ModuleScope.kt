/*
 * Represents a whole module as a workspace scope, carrying the paths it is loaded and described
 * from plus its exports and imports. Callsites and binding default to empty, memberId is fixed at
 * zero and kind at MODULE, so every module scope looks the same on those fields.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.javascript.agent.summer.ScopeKind
import java.nio.file.Path

data class ModuleScope(
    override val moduleId: ModuleId,
    override val parentId: ScopeId?,
    override val location: WorkspaceLocation?,
    override val callsites: List<WorkspaceCallsite> = emptyList(),
    override val binding: Map<String, ScopeId> = emptyMap(),
    override val name: ScopeName,
    val loadPath: Path,
    val signaturePath: Path,
    val exports: List<ModuleExport>,
    val imports: List<ModuleImport>,
    val dependency: Boolean,
) : WorkspaceScope, WorkspaceScope.HasName {
    override val memberId: MemberId = MemberId(0)
    override val kind: ScopeKind = ScopeKind.MODULE
    /**
     * Set once at construction as the negation of dependency, so exactly one of the two is true.
     */
    val application: Boolean = !dependency

    /**
     * Omits callsites, binding, exports and imports from the printed form.
     */
    override fun toString(): String = ToStringBuilder.create(this::class)
        .add("moduleId", moduleId)
        .add("parentId", parentId)
        .add("location", location)
        .add("name", name)
        .add("loadPath", loadPath)
        .add("signaturePath", signaturePath)
        .add("dependency", dependency)
        .build()
}
