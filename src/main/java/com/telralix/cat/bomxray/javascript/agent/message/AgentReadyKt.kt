/*
 * Offers a Kotlin DSL over the AgentReady builder. No fields are exposed here, so a block can only
 * wrap a builder and build it.
 */
package com.telralix.cat.bomxray.javascript.agent.message

/**
 * Protobuf type: `AgentReady`
 */
object AgentReadyKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: com.telralix.cat.bomxray.javascript.agent.message.AgentReady.Builder
  ) {
    /**
     * Since the constructor is private, only this factory creates a Dsl.
     */
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.message.AgentReady.Builder): Dsl = Dsl(builder)
    }

    /**
     * Produces the message from the wrapped builder.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.telralix.cat.bomxray.javascript.agent.message.AgentReady = _builder.build()
  }
}
