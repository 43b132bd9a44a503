/*
 * DOT style values. The enum constants print lowercase, and [and] chains styles into a
 * comma-separated list: ROUNDED and FILLED prints `rounded,filled`.
 */
package com.telralix.cat.bomxray.graph.export.dot

/**
 * A DOT `style` value; [and] joins styles, as in `rounded,filled`.
 */
interface DotStyle {
  infix fun and(other: DotStyle): DotStyle = CombinedStyle("$this,$other")
}

private class CombinedStyle(private val value: String) : DotStyle {
  override fun toString(): String = value
}

enum class DefaultStyle : DotStyle {
  BOLD,
  DASHED,
  FILLED,
  ROUNDED;

  override fun toString(): String = name.lowercase()
}
