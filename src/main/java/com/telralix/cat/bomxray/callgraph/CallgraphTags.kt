/*
 * Defines graph tags under the "cg" prefix, including the entry-point marker.
 */
package com.telralix.cat.bomxray.callgraph

import com.telralix.cat.bomxray.graph.tag.Tag

object CallgraphTags {
    val PREFIX = Tag.of("cg")

    val ENTRY_POINT = Tag.of(PREFIX, "entry-point")
}
