package com.telralix.cat.bomxray.javascript.callflow.workspace

import com.telralix.cat.bomxray.javascript.agent.summer.ScopeKind

/**
 * Anonymous scope name to distinguish between different anonymous scopes.
 */
data class AnonymousScopeName(
    /**
     * The kind of scope.
     */
    val kind: ScopeKind,

    /**
     * A unique suffix to distinguish between anonymous scopes.
     */
    val uniqueSuffix: String,

    /**
     * The line number where the anonymous scope is declared.
     */
    val line: Int? = null,

    /**
     * The column number where the anonymous scope is declared.
     */
    val column: Int? = null,
) : ScopeName
{
    // Only class and function kinds get a letter; every other kind shares "?", so names differing
    // only in such kinds render alike.
    val kindCode get() = when (kind)
    {
        ScopeKind.CLASS -> "c"
        ScopeKind.FUNCTION -> "f"
        else -> "?"
    }

    // Line and column appear only when both are known; with either missing the name falls back to
    // suffix and kind, e.g. "anon{3,f}" instead of "anon{10,4,3,f}".
    override fun toString(): String = when
    {
        line != null && column != null ->
            "anon{$line,$column,$uniqueSuffix,$kindCode}"

        else ->
            "anon{$uniqueSuffix,$kindCode}"
    }

    companion object
    {
        /**
         * Creates an anonymous scope name, taking line and column from the given location if present.
         */
        fun create(kind: ScopeKind, uniqueSuffix: String, location: WorkspaceLocation?): AnonymousScopeName =
            AnonymousScopeName(kind, uniqueSuffix, location?.line, location?.column)
    }
}
