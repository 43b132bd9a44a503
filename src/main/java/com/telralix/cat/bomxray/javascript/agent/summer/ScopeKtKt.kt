/*
 * Entry points for building Scope messages and for copying Scope and its nested Module, Block,
 * Function, Class and Object messages, plus nullable accessors for message-typed fields. Every
 * copy runs the block against the receiver's toBuilder, so fields the block does not touch keep
 * their values.
 */
package com.telralix.cat.bomxray.javascript.agent.summer

@JvmName("-initializescope")
inline fun scope(block: ScopeKt.Dsl.() -> kotlin.Unit): Scope {
  val dsl = ScopeKt.Dsl._create(Scope.newBuilder())
  block.invoke(dsl)
  return dsl._build()
}
inline fun Scope.copy(block: ScopeKt.Dsl.() -> kotlin.Unit): Scope =
  ScopeKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Each nested copy pairs the message type with its own nested Dsl wrapper.
 */
inline fun Scope.Module.copy(block: ScopeKt.ModuleKt.Dsl.() -> kotlin.Unit): Scope.Module =
  ScopeKt.ModuleKt.Dsl._create(this.toBuilder()).apply { block() }._build()
inline fun Scope.Block.copy(block: ScopeKt.BlockKt.Dsl.() -> kotlin.Unit): Scope.Block =
  ScopeKt.BlockKt.Dsl._create(this.toBuilder()).apply { block() }._build()
inline fun Scope.Function.copy(block: ScopeKt.FunctionKt.Dsl.() -> kotlin.Unit): Scope.Function =
  ScopeKt.FunctionKt.Dsl._create(this.toBuilder()).apply { block() }._build()
inline fun Scope.Class.copy(block: ScopeKt.ClassKt.Dsl.() -> kotlin.Unit): Scope.Class =
  ScopeKt.ClassKt.Dsl._create(this.toBuilder()).apply { block() }._build()
inline fun Scope.Object.copy(block: ScopeKt.ObjectKt.Dsl.() -> kotlin.Unit): Scope.Object =
  ScopeKt.ObjectKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * These orNull getters read through ScopeOrBuilder, so they work on both a built Scope and a
 * Scope.Builder, and return null when the field is absent.
 */
val ScopeOrBuilder.locationOrNull: Location?
  get() = if (hasLocation()) getLocation() else null

val ScopeOrBuilder.moduleOrNull: Scope.Module?
  get() = if (hasModule()) getModule() else null

val ScopeOrBuilder.blockOrNull: Scope.Block?
  get() = if (hasBlock()) getBlock() else null

val ScopeOrBuilder.functionOrNull: Scope.Function?
  get() = if (hasFunction()) getFunction() else null

val ScopeOrBuilder.class_OrNull: Scope.Class?
  get() = if (hasClass_()) getClass_() else null

val ScopeOrBuilder.objectOrNull: Scope.Object?
  get() = if (hasObject()) getObject() else null
