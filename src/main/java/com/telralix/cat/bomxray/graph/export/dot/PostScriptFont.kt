/*
 * Each constant prints its stored font name, not the constant's own name.
 */
package com.telralix.cat.bomxray.graph.export.dot

/**
 * Font names that every DOT renderer knows.
 */
enum class PostScriptFont(private val fontName: String) {
  COURIER("Courier");

  override fun toString(): String = fontName
}
