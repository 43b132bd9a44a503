/*
 * Builds and copies Callsite and Callsite.Argument messages through Kotlin DSL blocks. Each
 * function wraps a protobuf builder in the matching Dsl, runs the caller's block against it, and
 * then builds the immutable message. The copy variants start from toBuilder(), so fields the block
 * does not touch keep the receiver's values.
 */
@file:kotlin.jvm.JvmName("CallsiteKtKt")

package com.telralix.cat.bomxray.javascript.agent.summer

/**
 * Starts from an empty builder, so any field the block leaves alone stays unset.
 */
@kotlin.jvm.JvmSynthetic
@kotlin.jvm.JvmName("-initializecallsite")
inline fun callsite(block: com.telralix.cat.bomxray.javascript.agent.summer.CallsiteKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.Callsite =
  com.telralix.cat.bomxray.javascript.agent.summer.CallsiteKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.summer.Callsite.newBuilder()).apply { block() }._build()
public inline fun com.telralix.cat.bomxray.javascript.agent.summer.Callsite.copy(block: com.telralix.cat.bomxray.javascript.agent.summer.CallsiteKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.Callsite =
  com.telralix.cat.bomxray.javascript.agent.summer.CallsiteKt.Dsl._create(this.toBuilder()).apply { block() }._build()
@kotlin.jvm.JvmSynthetic
inline fun com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument.copy(block: com.telralix.cat.bomxray.javascript.agent.summer.CallsiteKt.ArgumentKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument =
  com.telralix.cat.bomxray.javascript.agent.summer.CallsiteKt.ArgumentKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Returns null when no location is set, instead of the default instance the plain getter would
 * return.
 */
val com.telralix.cat.bomxray.javascript.agent.summer.CallsiteOrBuilder.locationOrNull: com.telralix.cat.bomxray.javascript.agent.summer.Location?
  get() = if (hasLocation()) getLocation() else null
