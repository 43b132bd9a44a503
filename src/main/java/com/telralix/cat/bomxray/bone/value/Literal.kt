/*
 * Generic holder for a captured literal value. Equality needs the same concrete subclass and equal
 * values, so IntLiteral(1) differs from LongLiteral(1L). toString prints the raw value.
 */
package com.telralix.cat.bomxray.bone.value

import com.telralix.cat.bomxray.jackson.JacksonSerializable

/**
 * A [JacksonSerializable] for captured literals.
 */
abstract class Literal<T>(val value: T) : JacksonSerializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Literal<*>
        if (value != other.value) return false
        return true
    }

    override fun hashCode(): Int {
        // A null value hashes to 0.
        return value?.hashCode() ?: 0
    }

    override fun toString(): String {
        return value.toString()
    }
}
