/*
 * Builds an Export from a DSL block, copies one with changes, and reads its named field with null
 * meaning absent. Each entry point hands a builder to ExportKt.Dsl and returns the built message.
 */
@file:kotlin.jvm.JvmName("ExportKtKt")

package com.telralix.cat.bomxray.javascript.agent.summer

@kotlin.jvm.JvmSynthetic
@kotlin.jvm.JvmName("-initializeexport")
inline fun export(block: com.telralix.cat.bomxray.javascript.agent.summer.ExportKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.Export =
  com.telralix.cat.bomxray.javascript.agent.summer.ExportKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.summer.Export.newBuilder()).apply { block() }._build()
public inline fun com.telralix.cat.bomxray.javascript.agent.summer.Export.copy(block: com.telralix.cat.bomxray.javascript.agent.summer.ExportKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.Export =
  com.telralix.cat.bomxray.javascript.agent.summer.ExportKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Checks hasNamed first, so callers can tell an unset named field from one that holds a default
 * value.
 */
inline val com.telralix.cat.bomxray.javascript.agent.summer.ExportOrBuilder.namedOrNull: com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamed?
  get() = if (hasNamed()) getNamed() else null
