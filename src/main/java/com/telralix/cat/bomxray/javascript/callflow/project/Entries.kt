/*
 * Holds the entry files chosen for a package subpath. allEntries returns defaults, then browser
 * entries, then typesEntry only when TypeScript is a resolver; mainModule appears only in
 * toString.
 */
package com.telralix.cat.bomxray.javascript.callflow.project

class Entries(
    val resolver: Set<Resolver>,
    val mainModule: String?,
    val defaults: List<String>,
    val browserEntries: List<String> = emptyList(),
    val typesEntry: String? = null,
) {
    fun allEntries(): List<String> {
        return defaults +
                browserEntries +
                if (resolver.contains(Resolver.TypeScript)) listOfNotNull(typesEntry) else emptyList()
    }

    override fun toString(): String {
        return "Entries(main/module=$mainModule, allEntries=${allEntries()})"
    }

}
