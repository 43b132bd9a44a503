@file:JvmName("BindingKtKt")

package com.telralix.cat.bomxray.javascript.agent.summer

/**
 * ```
 **
 * `Binding` represents an identifier that has been declared in a scope.
 * ```
 *
 * Protobuf type `com.telralix.cat.bomxray.javascript.agent.summer.Binding`
 */
@kotlin.jvm.JvmName("-initializebinding")
public inline fun binding(block: com.telralix.cat.bomxray.javascript.agent.summer.BindingKt.Dsl.() -> kotlin.Unit):
    com.telralix.cat.bomxray.javascript.agent.summer.Binding =
  com.telralix.cat.bomxray.javascript.agent.summer.BindingKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.summer.Binding.newBuilder()).apply { block() }._build()
/**
 * ```
 **
 * `Binding` represents an identifier that has been declared in a scope.
 * ```
 *
 * Protobuf type `com.telralix.cat.bomxray.javascript.agent.summer.Binding`
 * @return A read-only deep copy of the modified message. The original message is not modified.
 */
public inline fun com.telralix.cat.bomxray.javascript.agent.summer.Binding.copy(block: com.telralix.cat.bomxray.javascript.agent.summer.BindingKt.Dsl.() -> kotlin.Unit):
    com.telralix.cat.bomxray.javascript.agent.summer.Binding =
  com.telralix.cat.bomxray.javascript.agent.summer.BindingKt.Dsl._create(this.toBuilder()).apply { block() }._build()

/**
 * Works for both built bindings and builders through BindingOrBuilder.
 */
public fun com.telralix.cat.bomxray.javascript.agent.summer.BindingOrBuilder.getLocationOrNull(): com.telralix.cat.bomxray.javascript.agent.summer.Location? {
  // The presence check is required because getLocation never returns null; without it an absent
  // location would look like an empty one.
  return if (this.hasLocation()) this.getLocation() else null
}
