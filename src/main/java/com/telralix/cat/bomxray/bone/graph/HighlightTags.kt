package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.tag.Tag

/**
 * Highlight tags nest under "ht".
 */
object HighlightTags {
    val PREFIX = Tag.of("ht")

    /** Graph edge tag to highlight usage of tag. */
    val BIG = Tag.of(PREFIX, "big")
}
