package com.telralix.cat.bomxray.skeleton.type

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Marks a [Node] as being an [Edge] between inherited `class`es or `interface`s.
 */
@Edge(labels = [Extends.LABEL])
class Extends : SkeletonEdge() {
    /**
     * Edge label for class or interface inheritance between types.
     */
    companion object {
        const val LABEL = "EXTENDS"
    }
}
