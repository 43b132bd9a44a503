@file:JvmName("AgentRegisterKtKt")

package com.telralix.cat.bomxray.javascript.agent.message

/**
 * Protobuf type: `AgentRegister`
 */
@kotlin.jvm.JvmName("-initializeagentRegister")
inline fun agentRegister(block: com.telralix.cat.bomxray.javascript.agent.message.AgentRegisterKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.message.AgentRegister =
  com.telralix.cat.bomxray.javascript.agent.message.AgentRegisterKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.message.AgentRegister.newBuilder()).apply { block() }._build()
/**
 * Protobuf type: `AgentRegister`
 */
inline fun com.telralix.cat.bomxray.javascript.agent.message.AgentRegister.copy(block: com.telralix.cat.bomxray.javascript.agent.message.AgentRegisterKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.message.AgentRegister =
  com.telralix.cat.bomxray.javascript.agent.message.AgentRegisterKt.Dsl._create(this.toBuilder()).apply { block() }._build()
