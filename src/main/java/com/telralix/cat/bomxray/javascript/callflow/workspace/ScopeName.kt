/*
 * Scope name variants, with checks for anonymous and module names.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

sealed interface ScopeName {
    fun isAnonymous() = this is AnonymousScopeName
    val isModule get() = this is ModuleName
}
