/*
 * Builds a naming strategy by letting the caller's lambda change a default Builder, then building
 * from a copy of it.
 */
@file:JvmName("HungarianVariableNameStrategyKt")

package com.telralix.cat.bomxray.bone.variable.naming

inline fun HungarianVariableNameStrategy.Companion.create(
    configure: HungarianVariableNameStrategy.Builder.() -> Unit
): HungarianVariableNameStrategy {
  val config = HungarianVariableNameStrategy.Builder().also {
    it.configure()
  }
  return config.build()
}
