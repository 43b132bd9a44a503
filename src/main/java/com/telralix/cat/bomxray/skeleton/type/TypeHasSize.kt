/*
 * Adds a width in bits to a Type.
 */
package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as having a size in `bits`.
 */
interface TypeHasSize : Type {
    val bits: Int
}
