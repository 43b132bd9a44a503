/*
 * Values for the DOT dir attribute, printed in lower case, e.g. back.
 */
package com.telralix.cat.bomxray.graph.export.dot

/**
 * DOT `dir` values: where an edge draws its arrows.
 */
enum class DotDirType {
  BACK,
  NONE;

  override fun toString(): String = name.lowercase()
}
