/*
 * Arrow shapes print as their DOT names; open builds a new arrow whose text is the shape's text
 * prefixed with o, e.g. BOX gives obox.
 */
package com.telralix.cat.bomxray.graph.export.dot

/**
 * A DOT arrow shape; [open] gives its unfilled form, as in `odiamond`.
 */
interface DotArrow {
  fun open(): DotArrow = OpenArrow("o$this")
}

private class OpenArrow(private val value: String) : DotArrow {
  override fun toString(): String = value
}

enum class DefaultArrow : DotArrow {
  BOX,
  DIAMOND,
  NONE;

  override fun toString(): String = name.lowercase()
}
