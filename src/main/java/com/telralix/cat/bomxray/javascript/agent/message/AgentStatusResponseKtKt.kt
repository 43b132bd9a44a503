@file:JvmName("AgentStatusResponseKtKt")

package com.telralix.cat.bomxray.javascript.agent.message

/**
 * ```
 * A response to an [AgentStatusRequest].
 * ```
 *
 * Protobuf type `com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponse`
 */
@kotlin.jvm.JvmName("-initializeagentStatusResponse")
public inline fun agentStatusResponse(block: com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponseKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponse =
  com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponseKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponse.newBuilder()).apply { block() }._build()
/**
 * ```
 * A response to an [AgentStatusRequest].
 * ```
 *
 * Protobuf type `com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponse`
 * @return A read-only deep copy of the modified message. The original message is not modified.
 */
public inline fun com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponse.copy(block: com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponseKt.Dsl.() -> kotlin.Unit):
    com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponse =
  com.telralix.cat.bomxray.javascript.agent.message.AgentStatusResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()
