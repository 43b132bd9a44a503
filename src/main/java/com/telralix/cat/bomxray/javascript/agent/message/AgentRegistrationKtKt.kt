@file:JvmName("AgentRegistrationKtKt")

package com.telralix.cat.bomxray.javascript.agent.message

/**
 * Protobuf type: `AgentRegistration`
 */
@kotlin.jvm.JvmName("-initializeagentRegistration")
inline fun agentRegistration(block: com.telralix.cat.bomxray.javascript.agent.message.AgentRegistrationKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.message.AgentRegistration =
  com.telralix.cat.bomxray.javascript.agent.message.AgentRegistrationKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.message.AgentRegistration.newBuilder()).apply { block() }._build()
/**
 * Protobuf type: `AgentRegistration`
 */
inline fun com.telralix.cat.bomxray.javascript.agent.message.AgentRegistration.copy(block: com.telralix.cat.bomxray.javascript.agent.message.AgentRegistrationKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.message.AgentRegistration =
  com.telralix.cat.bomxray.javascript.agent.message.AgentRegistrationKt.Dsl._create(this.toBuilder()).apply { block() }._build()
