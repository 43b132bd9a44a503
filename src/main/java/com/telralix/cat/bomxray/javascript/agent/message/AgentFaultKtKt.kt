@file:JvmName("AgentFaultKtKt")

package com.telralix.cat.bomxray.javascript.agent.message

/**
 * Protobuf type: `AgentFault`
 */
@kotlin.jvm.JvmName("-initializeagentFault")
inline fun agentFault(block: com.telralix.cat.bomxray.javascript.agent.message.AgentFaultKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.message.AgentFault =
  com.telralix.cat.bomxray.javascript.agent.message.AgentFaultKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.message.AgentFault.newBuilder()).apply { block() }._build()
/**
 * Protobuf type: `AgentFault`
 */
inline fun com.telralix.cat.bomxray.javascript.agent.message.AgentFault.copy(block: com.telralix.cat.bomxray.javascript.agent.message.AgentFaultKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.message.AgentFault =
  com.telralix.cat.bomxray.javascript.agent.message.AgentFaultKt.Dsl._create(this.toBuilder()).apply { block() }._build()
