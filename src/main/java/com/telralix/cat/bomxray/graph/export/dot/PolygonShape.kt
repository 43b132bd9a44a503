/*
 * DOT node shape names, printed as the lowercase enum name.
 */
package com.telralix.cat.bomxray.graph.export.dot

/**
 * DOT node shapes.
 */
enum class PolygonShape {
  BOX,
  OVAL;

  override fun toString(): String = name.lowercase()
}
