/*
 * Wraps an AgentStatusResponse builder in a DSL receiver: _create wraps the given builder and
 * _build finishes it. The Dsl declares no field accessors of its own, so the result is whatever
 * that builder held.
 */
package com.telralix.cat.bomxray.javascript.agent.message

/**
 * ```
 * A response to an [AgentStatusRequest].
 * ```
 *
 * Protobuf type `com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponse`
 */
public object AgentStatusResponseKt {
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponse.Builder
  ) {
    public companion object {
      /**
       * JvmSynthetic hides this from Java callers, and PublishedApi lets public inline functions
       * call this internal member.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponse.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponse = _builder.build()
  }
}
