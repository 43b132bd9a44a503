/*
 * Builds text like Foo(a=1, 2) for toString implementations. A create factory sets the
 * StringJoiner's class-name prefix, delimiter and suffix, each add appends one entry, and build or
 * toString renders the result. Chained calls all write to the same underlying joiner, so entries
 * accumulate in one output.
 */
package com.telralix.cat.bomxray.common.text

import java.util.StringJoiner

import kotlin.reflect.KClass

@JvmInline
value class ToStringBuilder private constructor(private val buff: StringJoiner) {

  /**
   * A null value is rendered as name=null.
   */
  fun add(name: String, value: Any?) = apply {
    buff.add("$name=$value")
  }

  fun add(value: Any?) = apply {
    buff.add("$value")
  }

  fun build(): String =
    buff.toString()

  override fun toString(): String =
    build()

  companion object {
    fun create(
        klass: KClass<*>,
        prefix: String = "(",
        delimiter: String = ", ",
        suffix: String = ")",
        simpleName: Boolean = true
    ) =
      ToStringBuilder(
          StringJoiner(delimiter, (if (simpleName) klass.java.simpleName else klass.java.name).plus(prefix), suffix))

    // The prefix carries the identity hash so distinct instances can be told apart
    fun create(
        value: Any,
        prefix: String = "(",
        delimiter: String = ", ",
        suffix: String = ")",
        simpleName: Boolean = true
    ) =
      ToStringBuilder(
          StringJoiner(delimiter, (if (simpleName) value.javaClass.simpleName else value.javaClass.name).plus('@').plus(System.identityHashCode(value)).plus(prefix), suffix))

  }
}
