/*
 * A class name held as a list of atoms; equality and hashing compare only the token lists, and the
 * string form joins tokens with no separator.
 */
package com.telralix.cat.bomxray.java.callflow2.workspace2

import com.telralix.cat.bomxray.common.text.Atom

data class WorkspaceClassName internal constructor(
    internal val tokens: List<Atom>
) {

    override fun toString() = tokens.joinToString("")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as WorkspaceClassName
        return tokens == other.tokens
    }

    override fun hashCode() = tokens.hashCode()

    /**
     * Returns the text before the last '/', so a/b/C gives a/b; a name without '/' gives null.
     */
    fun getNamespace() = toString().let {
        val i = it.lastIndexOf('/')
        if (i == -1) null else it.substring(0, i)
    }
}
