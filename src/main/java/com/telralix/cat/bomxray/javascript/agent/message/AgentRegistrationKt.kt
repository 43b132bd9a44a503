/*
 * Provides a Kotlin DSL for AgentRegistration that exposes no fields. _create wraps a builder and
 * _build returns its message, so copies keep their original content.
 */
package com.telralix.cat.bomxray.javascript.agent.message

/**
 * Protobuf type: `AgentRegistration`
 */
object AgentRegistrationKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: com.telralix.cat.bomxray.javascript.agent.message.AgentRegistration.Builder
  ) {
    /**
     * With the constructor private, inline helpers reach the DSL only through this published
     * factory.
     */
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.message.AgentRegistration.Builder): Dsl = Dsl(builder)
    }

    /**
     * Each call builds from the builder's current contents.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.telralix.cat.bomxray.javascript.agent.message.AgentRegistration = _builder.build()
  }
}
