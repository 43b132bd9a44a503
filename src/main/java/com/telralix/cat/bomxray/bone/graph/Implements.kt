/*
 * Declares a SkeletonEdge subtype whose Edge annotation gives it the IMPLEMENTS label, for
 * implements relations.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Edges meant for implements.
 */
@Edge(labels = [Implements.LABEL])
class Implements : SkeletonEdge() {
    companion object {
        const val LABEL = "IMPLEMENTS"
    }
}
