package com.telralix.cat.bomxray.javascript.callflow.workspace

/**
 * Unique identity of a [WorkspaceScope]
 */
data class ScopeId(private val moduleId: ModuleId, private val memberId: MemberId) {
    /**
     * Renders as module and member joined by a dot, so equal ids always print the same text.
     */
    override fun toString(): String = "$moduleId.$memberId"
}
