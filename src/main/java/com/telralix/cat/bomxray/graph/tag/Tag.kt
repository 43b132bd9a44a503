/*
 * A tag's name is a colon-joined path: of("df", 1) and of(Tag("df"), 1) both give df:1. Equality
 * and hashing use only that name.
 */
package com.telralix.cat.bomxray.graph.tag

/**
 * A named mark on a [Taggable] entity. A child tag is named `parent:value`. Tags are equal by name.
 */
class Tag(val name: String) {
  override fun equals(other: Any?): Boolean = other is Tag && other.name == name

  override fun hashCode(): Int = name.hashCode()

  override fun toString(): String = name

  companion object {
    const val SEPARATOR = ":"

    fun of(name: String): Tag = Tag(name)

    fun of(name: String, value: Any): Tag = Tag("$name$SEPARATOR$value")

    fun of(parent: Tag, value: Any): Tag = of(parent.name, value)
  }
}
