/*
 * Base for wrapped constant values, where equality, hashing and text all come from the wrapped
 * value. Two literals are equal only if they have the same runtime class and equal values.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.jackson.JacksonSerializable

abstract class Literal<T>(val value: T): JacksonSerializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A plain subclass check would not work here: a different Literal subclass holding an
        // equal value still compares unequal.
        if (javaClass != other?.javaClass) return false

        other as Literal<*>

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString() = value.toString()
}
