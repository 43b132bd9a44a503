/*
 * Line and column position of a scope or callsite.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

data class WorkspaceLocation(
    val line: Int,
    val column: Int,
)
