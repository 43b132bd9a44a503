@file:JvmName("AgentStatusRequestKtKt")

package com.telralix.cat.bomxray.javascript.agent.message

/**
 * Builds a new [AgentStatusRequest] configured by the given [block] function.
 */
@kotlin.jvm.JvmName("-initializeagentStatusRequest")
public inline fun agentStatusRequest(block: AgentStatusRequestKt.Dsl.() -> kotlin.Unit): AgentStatusRequest =
  AgentStatusRequestKt.Dsl._create(AgentStatusRequest.newBuilder()).apply { block() }._build()

/**
 * Returns a copy of this message modified by the given [block] function. It takes a copy of the
 * this message, allows access to the copy via the [AgentStatusRequestKt.Dsl] in [block], and
 * then returns a read-only deep copy of the modified message. The original message is not modified.
 */
public inline fun AgentStatusRequest.copy(block: AgentStatusRequestKt.Dsl.() -> kotlin.Unit):
    AgentStatusRequest = AgentStatusRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
