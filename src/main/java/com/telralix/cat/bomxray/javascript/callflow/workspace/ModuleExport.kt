/*
 * Describes one module export: an optional source, its kind, default and star flags, a namespace,
 * and a named part.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

data class ModuleExport(
    val source: String?,
    val kind: ExportImportKind,
    val default_: Boolean,
    val star: Boolean,
    val namespace: String?,
    val named: Named?
)
