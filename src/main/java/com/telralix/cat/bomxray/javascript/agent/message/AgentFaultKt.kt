/*
 * Wraps an AgentFault builder in a Kotlin DSL. _create wraps a builder, the caller's block sets or
 * clears kind and reason through it, and _build turns the builder's state into the finished
 * message.
 */
package com.telralix.cat.bomxray.javascript.agent.message

/**
 * Protobuf type: `AgentFault`
 */
object AgentFaultKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: com.telralix.cat.bomxray.javascript.agent.message.AgentFault.Builder
  ) {
    /**
     * The constructor is private, so _create is the only way to obtain a Dsl. PublishedApi lets
     * public inline functions call it.
     */
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.message.AgentFault.Builder): Dsl = Dsl(builder)
    }

    /**
     * Builds from whatever the builder holds at that moment.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.telralix.cat.bomxray.javascript.agent.message.AgentFault = _builder.build()

    /**
     * The fault kind.
     */
    var kind: kotlin.String
      @JvmName("getKind")
      get() = _builder.getKind()
      @JvmName("setKind")
      set(value) {
        // Writes straight into the wrapped builder; the DSL keeps no copy of its own.
        _builder.setKind(value)
      }
    /**
     * Clears the fault kind.
     */
    fun clearKind() {
      // After this, reading kind returns the field's default again.
      _builder.clearKind()
    }

    /**
     * The fault reason.
     */
    var reason: kotlin.String
      @JvmName("getReason")
      get() = _builder.getReason()
      @JvmName("setReason")
      set(value) {
        _builder.setReason(value)
      }
    /**
     * Clears the fault reason.
     */
    fun clearReason() {
      // Only reason is reset; kind keeps any value already set.
      _builder.clearReason()
    }
  }
}
