/*
 * One call inside a scope; every field may be null.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

data class WorkspaceCallsite(
    val functionName: ScopeName?,
    val receiverName: String?,
    val location: WorkspaceLocation?,
    val targetScopeId: ScopeId?,
)
