/*
 * Holds a fixed set of modifier flag strings and answers membership questions about it. Instances
 * come only from the factories, which share one empty instance and copy non-empty input into a
 * Guava ImmutableSet, so equality and hashing follow the flag set.
 */
package com.telralix.cat.bomxray.skeleton

import com.google.common.collect.ImmutableSet
import java.io.Serializable

class Qualifiers private constructor(val flags: Set<String>) : Serializable {

    /**
     * With no arguments, hasAll and missingAll return true while hasAny and missingAny return
     * false.
     */
    fun hasAll(vararg flags: String) = flags.none { flag -> !this.flags.contains(flag) }

    fun hasAny(vararg flags: String) = flags.any { flag -> this.flags.contains(flag) }

    fun missingAll(vararg flags: String) = flags.none { flag -> this.flags.contains(flag) }

    fun missingAny(vararg flags: String) = flags.any { flag -> !this.flags.contains(flag) }

    override
    fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is Qualifiers)
            return false;
        // Equal sizes plus containment of every other flag mean both sets hold the same flags.
        if (flags.size != other.flags.size)
            return false
        return flags.containsAll(other.flags)
    }

    override
    fun hashCode() = flags.hashCode()

    override
    fun toString(): String = flags.toString()

    companion object {
        private val EMPTY_QUALIFIERS = Qualifiers(emptySet())

        @JvmStatic
        fun empty(): Qualifiers {
            return EMPTY_QUALIFIERS
        }

        @JvmStatic
        fun of(flags: Collection<String>): Qualifiers {
            return if (flags.isEmpty())
                EMPTY_QUALIFIERS
            else
                Qualifiers(ImmutableSet.copyOf(flags))
        }

        @JvmStatic
        fun of(vararg flags: String): Qualifiers = of(listOf(*flags))
    }
}
