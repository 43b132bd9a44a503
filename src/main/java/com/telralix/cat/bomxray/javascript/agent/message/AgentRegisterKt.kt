/*
 * Wraps the AgentRegister builder in a Kotlin DSL that has no field accessors. Building therefore
 * yields whatever the supplied builder already holds.
 */
package com.telralix.cat.bomxray.javascript.agent.message

/**
 * Protobuf type: `AgentRegister`
 */
object AgentRegisterKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: com.telralix.cat.bomxray.javascript.agent.message.AgentRegister.Builder
  ) {
    /**
     * This is the only way to create a Dsl. PublishedApi makes it callable from public inline
     * builders.
     */
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.message.AgentRegister.Builder): Dsl = Dsl(builder)
    }

    /**
     * Returns a message built from the wrapped builder's current state.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.telralix.cat.bomxray.javascript.agent.message.AgentRegister = _builder.build()
  }
}
