package com.telralix.cat.bomxray.skeleton.type

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Marks two [Type]s as having a narrowing relationship.
 *
 * In other words, an [Edge] linking two [ClassType]s representing an `extends` inheritance.
 */
@Edge(labels = [Narrow.LABEL])
class Narrow : SkeletonEdge() {
    /**
     * Edge label for a narrowing link between ClassTypes, the extends relation.
     */
    companion object {
        const val LABEL = "NARROW"
    }
}
