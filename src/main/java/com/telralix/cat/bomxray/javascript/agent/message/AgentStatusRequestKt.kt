/*
 * Gives AgentStatusRequest a field-less Kotlin DSL. A block runs between _create, which wraps a
 * builder, and _build, which returns the message.
 */
package com.telralix.cat.bomxray.javascript.agent.message

/**
 * Protobuf type: `AgentStatusRequest`
 */
object AgentStatusRequestKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: com.telralix.cat.bomxray.javascript.agent.message.AgentStatusRequest.Builder
  ) {
    /**
     * This factory is the only entry point, because the Dsl constructor is private.
     */
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.message.AgentStatusRequest.Builder): Dsl = Dsl(builder)
    }

    /**
     * Builds the message from the wrapped builder's state at call time.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.telralix.cat.bomxray.javascript.agent.message.AgentStatusRequest = _builder.build()
  }
}
