/*
 * summerRequest builds a SummerRequest from a new builder; copy rebuilds one from an existing
 * request's values, with the block overriding fields such as filePath.
 */
package com.telralix.cat.bomxray.javascript.agent.summer

@JvmName("-initializesummerRequest")
inline fun summerRequest(block: SummerRequestKt.Dsl.() -> kotlin.Unit): SummerRequest {
  val dsl = SummerRequestKt.Dsl._create(SummerRequest.newBuilder())
  block.invoke(dsl)
  return dsl._build()
}
inline fun SummerRequest.copy(block: SummerRequestKt.Dsl.() -> kotlin.Unit): SummerRequest =
  SummerRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
