/*
 * Holds a string as UTF-8 bytes with a precomputed hash, and exposes it as a CharSequence by
 * decoding on demand.
 */
package com.telralix.cat.bomxray.common.text

import java.io.Serializable

import kotlin.text.Charsets

class Atom(
    private val value: ByteArray,
    private val hash: Int
)
: CharSequence
, Serializable
{
    // Shares the other atom's byte array rather than copying it.
    constructor(atom: Atom) : this(atom.value, atom.hash)

    constructor(value: String) : this(
        value.toByteArray(Charsets.UTF_8),
        value.hashCode()
    )

    val size: Int
        get() = value.size

    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Atom

        // Comparing the cheap hash first rejects most unequal atoms before the byte comparison.
        if (hash != other.hash) return false
        if (!value.contentEquals(other.value)) return false

        return true
    }

    override fun hashCode() = hash

    override fun toString() = String(value, Charsets.UTF_8)

    // Counts decoded chars, not bytes: "é" has size 2 but length 1.
    override val length get() = toString().length

    override fun get(index: Int) = toString()[index]

    override fun subSequence(startIndex: Int, endIndex: Int) = toString().subSequence(startIndex, endIndex)
}
