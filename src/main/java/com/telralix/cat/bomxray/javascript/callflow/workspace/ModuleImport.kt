/*
 * Describes one import from source, with nullable localName, namespace and named parts and Boolean
 * default_, star and require flags.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

data class ModuleImport(
    val source: String,
    val kind: ExportImportKind,
    val default_: Boolean,
    val localName: String?,
    val namespace: String?,
    val star: Boolean,
    val named: Named?,
    val require: Boolean,
)
