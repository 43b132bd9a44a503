/*
 * Classifies an export or import as a value, a type, a typeof, or Unknown.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

enum class ExportImportKind {
    Unknown,
    Value,
    Type,
    TypeOf // typeof
}
