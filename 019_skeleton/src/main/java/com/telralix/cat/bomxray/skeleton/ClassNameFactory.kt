package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.skeleton.type.ClassType

public interface ClassNameFactory {

  /**
   * Builds a ClassName from a plain name string.
   */
  public fun create(name: String): ClassName
  /**
   * Builds a ClassName from a ClassType.
   */
  public fun create(type: ClassType): ClassName
}
