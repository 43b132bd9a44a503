/*
 * Wraps an Int module identifier as a distinct type, kept as a plain Int at runtime where
 * possible.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

@JvmInline
value class ModuleId(val value: Int)
