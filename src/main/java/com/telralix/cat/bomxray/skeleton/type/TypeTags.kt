/*
 * Holds the tag constants for type nodes, all built under the "type" prefix. boxed makes further
 * tags that nest a primitive's name under BOXED.
 */
package com.telralix.cat.bomxray.skeleton.type

import com.telralix.cat.bomxray.graph.tag.Tag

/**
 * Tags of type nodes; all nest under PREFIX.
 */
object TypeTags {
    /**
     * Every tag below is built from this one, including those from boxed, so changing it moves
     * them all.
     */
    val PREFIX: Tag = Tag.of("type")

    /** The top type, which every reference type extends. */
    val ANY: Tag = Tag.of(PREFIX, "any")
    /** The type of no value, `void`. */
    val UNIT: Tag = Tag.of(PREFIX, "unit")
    /** Placeholder types standing for every class or every array. */
    val CANARY: Tag = Tag.of(PREFIX, "canary")
    val PRIMITIVE: Tag = Tag.of(PREFIX, "primitive")
    /** A primitive with a box class. */
    val BOXABLE: Tag = Tag.of(PREFIX, "boxable")
    /** A box class, or a value resolved through boxing. */
    val BOXED: Tag = Tag.of(PREFIX, "boxed")
    val THROWABLE: Tag = Tag.of(PREFIX, "throwable")
    /** A value whose type was resolved by a guess. */
    val APPROXIMATE: Tag = Tag.of(PREFIX, "approximate")

    /**
     * Tags a box class with the primitive it boxes.
     */
    fun boxed(type: Type): Tag = Tag.of(BOXED, type.name)
}
