/*
 * Top-level entry points that create or copy an Import through ImportKt.Dsl.
 */
package com.telralix.cat.bomxray.javascript.agent.summer

@JvmName("-initializeimport")
inline fun `import`(block: ImportKt.Dsl.() -> kotlin.Unit): Import {
  val dsl = ImportKt.Dsl._create(Import.newBuilder())
  block.invoke(dsl)
  return dsl._build()
}
inline fun Import.copy(block: ImportKt.Dsl.() -> kotlin.Unit): Import =
  ImportKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Returns null instead of the default value when named is unset.
 */
val ImportOrBuilder.namedOrNull: ExportImportNamed?
  get() = if (hasNamed()) getNamed() else null
