/*
 * X11 colour names for DOT attributes; each prints as its lowercase enum name, which is the form
 * the DotHtml attributes write.
 */
package com.telralix.cat.bomxray.graph.export.dot

/**
 * DOT colour names of the X11 scheme.
 */
enum class X11Color {
  BLACK,
  CYAN,
  DARKGOLDENROD1,
  DARKORANGE,
  DEEPSKYBLUE,
  GREY,
  LIGHTGOLDENROD1,
  LIGHTGRAY,
  LIGHTSKYBLUE,
  LIGHTSKYBLUE1,
  LIGHTSTEELBLUE,
  PALEGREEN,
  PLUM,
  RED,
  TURQUOISE;

  override fun toString(): String = name.lowercase()
}
