@file:JvmName("AgentReadyKtKt")

package com.telralix.cat.bomxray.javascript.agent.message

/**
 * Protobuf type: `AgentReady`
 */
@kotlin.jvm.JvmName("-initializeagentReady")
inline fun agentReady(block: com.telralix.cat.bomxray.javascript.agent.message.AgentReadyKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.message.AgentReady =
  com.telralix.cat.bomxray.javascript.agent.message.AgentReadyKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.message.AgentReady.newBuilder()).apply { block() }._build()
/**
 * Protobuf type: `AgentReady`
 */
inline fun com.telralix.cat.bomxray.javascript.agent.message.AgentReady.copy(block: com.telralix.cat.bomxray.javascript.agent.message.AgentReadyKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.message.AgentReady =
  com.telralix.cat.bomxray.javascript.agent.message.AgentReadyKt.Dsl._create(this.toBuilder()).apply { block() }._build()
