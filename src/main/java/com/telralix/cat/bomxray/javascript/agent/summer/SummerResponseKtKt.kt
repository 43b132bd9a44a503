/*
 * Gives two entry points to the Dsl: summerResponse starts from an empty builder and copy starts
 * from the receiver's fields; both run the block and then return the built message.
 */
package com.telralix.cat.bomxray.javascript.agent.summer

@kotlin.jvm.JvmName("-initializesummerResponse")
public inline fun summerResponse(block: com.telralix.cat.bomxray.javascript.agent.summer.SummerResponseKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.SummerResponse =
  com.telralix.cat.bomxray.javascript.agent.summer.SummerResponseKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.summer.SummerResponse.newBuilder()).apply {
    block()
  }._build()

/**
 * The receiver stays unchanged; the block edits a builder seeded by toBuilder, and the result is a
 * new message.
 */
public inline fun com.telralix.cat.bomxray.javascript.agent.summer.SummerResponse.copy(block: com.telralix.cat.bomxray.javascript.agent.summer.SummerResponseKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.SummerResponse =
  com.telralix.cat.bomxray.javascript.agent.summer.SummerResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()
