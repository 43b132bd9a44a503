package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.skeleton.type.ClassType
import java.util.function.Function

public interface ClassNameFactory : Function<String, ClassName> {

  /**
   * Builds a ClassName from an internal ("a/b/C"), dotted ("a.b.C") or descriptor ("La/b/C;") name.
   */
  override fun apply(name: String): ClassName
  /**
   * Builds a ClassName from a plain name string.
   */
  public fun create(name: String): ClassName = apply(name)
  /**
   * Builds a ClassName from a ClassType.
   */
  public fun create(type: ClassType): ClassName
}
