/*
 * One named import entry, linking the local name to the exported name, plus an asString flag.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

data class Named(
    val localName: String,
    val exportName: String,
    val asString: Boolean,
)
