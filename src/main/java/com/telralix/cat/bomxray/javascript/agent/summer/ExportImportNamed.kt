/*
 * Creates or copies ExportImportNamed messages through ExportImportNamedKt.Dsl. Creation uses a
 * fresh builder and copying uses the existing message's toBuilder(); either way the caller's block
 * runs and then the message is built.
 */
@file:kotlin.jvm.JvmName("ExportImportNamedKtKt")

package com.telralix.cat.bomxray.javascript.agent.summer

@kotlin.jvm.JvmSynthetic
@kotlin.jvm.JvmName("-initializeexportImportNamed")
inline fun exportImportNamed(block: com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamedKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamed =
  com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamedKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamed.newBuilder()).apply { block() }._build()
/**
 * Leaves the receiver unchanged, because the block edits a builder seeded with all of the
 * receiver's current values.
 */
public inline fun com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamed.copy(block: com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamedKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamed =
  com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamedKt.Dsl._create(this.toBuilder()).apply { block() }._build()
