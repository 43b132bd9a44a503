/*
 * Turns a raw scope name into a ScopeName. Strings matching the anon pattern become an
 * AnonymousScopeName with parsed position, suffix and kind, while any other string is wrapped as a
 * NamedScope. The private constructor makes create the only way to build one.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

import com.telralix.cat.bomxray.javascript.agent.summer.ScopeKind

data class NamedScope private constructor(
    val name: String,
) : ScopeName {
    override fun toString(): String = name

    companion object {
        // anon{line,column,uniqueSuffix,c|f} where 'c' marks a class and 'f' a function
        private val regex = "anon\\{(\\d+),(\\d+),([0-9a-f]+),([cf])}".toRegex()
        fun create(name: String): ScopeName {
            // matchEntire needs the whole string to match, so a name that merely contains the
            // pattern stays a NamedScope.
            val groups = regex.matchEntire(name)?.groupValues
            if (groups != null) {
                val line = groups[1].toInt()
                val column = groups[2].toInt()
                val uniqueSuffix = groups[3]
                val kind = if (groups[4] == "c") ScopeKind.CLASS else ScopeKind.FUNCTION
                return AnonymousScopeName(kind, uniqueSuffix, line, column)
            }
            else {
                return NamedScope(name)
            }
        }
    }
}
