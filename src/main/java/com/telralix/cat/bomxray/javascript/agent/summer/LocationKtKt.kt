/*
 * location fills a fresh builder; copy starts from an existing message's values, so only the
 * fields the block sets will differ.
 */
package com.telralix.cat.bomxray.javascript.agent.summer

@JvmName("-initializelocation")
inline fun location(block: LocationKt.Dsl.() -> kotlin.Unit): Location {
  val dsl = LocationKt.Dsl._create(Location.newBuilder())
  block.invoke(dsl)
  return dsl._build()
}
inline fun Location.copy(block: LocationKt.Dsl.() -> kotlin.Unit): Location =
  LocationKt.Dsl._create(this.toBuilder()).apply { block() }._build()
