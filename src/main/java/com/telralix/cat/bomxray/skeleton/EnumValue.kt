package com.telralix.cat.bomxray.skeleton

/**
 * An enumeration constant of the class named by [className].
 */
public data class EnumValue(
  public val className: ClassName,
  public val name: String
) {
  /**
   * Prints the dot-delimited class name then the constant, as in Color.RED.
   */
  override fun toString(): String = "${className.name}.$name"
}
