package com.telralix.cat.bomxray.skeleton

import java.io.Serializable

/**
 * Data class representing Java class names for human readability (name), internal identification (internalName)
 * and use in a Java classfile (descriptor).
 *
 * @param name Dot-delimited package and nested class.
 * @param internalName Internally used name.
 * @param descriptor Descriptor used for byte code operations.
 * @param namespace Optional namespace of the class.
 */
public data class ClassName(
  public val name: String,
  public val internalName: String,
  public val descriptor: String,
  public val namespace: String?,
) : Serializable {

  /**
   * Empty companion gives other files a receiver for extension functions, so those can be called
   * as ClassName.something.
   */
  public companion object
}
