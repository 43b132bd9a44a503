/*
 * message starts from a fresh builder and copy starts from toBuilder() of an existing message.
 * Both run the block on a MessageKt.Dsl before building. getBodyOrNull turns the body's presence
 * check into a nullable result.
 */
@file:JvmName("MessageKtKt")

package com.telralix.cat.bomxray.javascript.agent.message

/**
 * Protobuf type `com.telralix.cat.bomxray.javascript.agent.message.Message`
 */
@kotlin.jvm.JvmName("-initializemessage")
public inline fun message(block: com.telralix.cat.bomxray.javascript.agent.message.MessageKt.Dsl.() -> kotlin.Unit):
    com.telralix.cat.bomxray.javascript.agent.message.Message =
  com.telralix.cat.bomxray.javascript.agent.message.MessageKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.message.Message.newBuilder()).apply { block() }._build()
/**
 * Protobuf type `com.telralix.cat.bomxray.javascript.agent.message.Message`
 * @return A read-only deep copy of the modified message. The original message is not modified.
 */
public inline fun com.telralix.cat.bomxray.javascript.agent.message.Message.copy(block: com.telralix.cat.bomxray.javascript.agent.message.MessageKt.Dsl.() -> kotlin.Unit):
    com.telralix.cat.bomxray.javascript.agent.message.Message =
  com.telralix.cat.bomxray.javascript.agent.message.MessageKt.Dsl._create(this.toBuilder()).apply { block() }._build()

/**
 * Accepts both messages and builders through MessageOrBuilder, and MessageKt.Dsl.getBodyOrNull
 * delegates here for the builder it wraps.
 */
public fun com.telralix.cat.bomxray.javascript.agent.message.MessageOrBuilder.getBodyOrNull(): com.google.protobuf.Any? {
  // hasBody is checked first because getBody on an unset field returns the default Any instance,
  // not null.
  return if (this.hasBody()) this.getBody() else null
}
