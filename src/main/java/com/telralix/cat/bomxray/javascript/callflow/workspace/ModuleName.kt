/*
 * A module's scope name, printed as module{name,uniqueSuffix}.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

data class ModuleName(
    val name: String,
    val uniqueSuffix: String,
) : ScopeName {
    override fun toString(): String = "module{$name,$uniqueSuffix}"
}
