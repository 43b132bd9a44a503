/*
 * Builds toString text such as Name(a=1, b=2) on top of a StringJoiner. A create overload sets the
 * header, add calls append entries in call order, and build returns the joined text.
 */
package com.telralix.cat.bomxray.common.text

import java.util.StringJoiner

import kotlin.reflect.KClass

/**
 * As a value class it wraps the joiner without an extra object, so each add mutates that same
 * joiner.
 */
@JvmInline
value class ToStringBuilder private constructor(private val buff: StringJoiner) {
    /**
     * The value overload also inserts the identity hash, giving text like Foo@12345(x=1).
     */
    companion object {
        /**
         * toString builder.
         */
        fun create(
            klass: KClass<*>,
            prefix: String = "(",
            delimiter: String = ", ",
            suffix: String = ")",
            simpleName: Boolean = true
        ) = ToStringBuilder(
            StringJoiner(
                delimiter,
                (if (simpleName) klass.java.simpleName else klass.java.name) + prefix,
                suffix
            )
        )

        /**
         * toString builder for a given value that also included java class and instance identity hash code.
         */
        fun create(
            value: Any,
            prefix: String = "(",
            delimiter: String = ", ",
            suffix: String = ")",
            simpleName: Boolean = true
        ) = ToStringBuilder(
            StringJoiner(
                delimiter,
                (
                    (if (simpleName) value.javaClass.simpleName else value.javaClass.name)
                    + "@" + System.identityHashCode(value)
                    + prefix
                ),
                suffix
            )
        )
    }

    fun add(name: String, value: Any?): ToStringBuilder {
        buff.add("$name=$value")
        return this
    }

    /**
     * A null value appends the text "null".
     */
    fun add(value: Any?): ToStringBuilder {
        buff.add(value.toString())
        return this
    }

    /**
     * With no entries only the prefix and suffix remain, for example Foo().
     */
    fun build(): String {
        return buff.toString()
    }

    override fun toString(): String {
        return build()
    }
}
