/*
 * Declares a SkeletonEdge subtype whose Edge annotation gives it the EXTENDS label, for extends
 * relations.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Edges meant for extends.
 */
@Edge(labels = [Extends.LABEL])
class Extends : SkeletonEdge() {
    companion object {
        const val LABEL = "EXTENDS"
    }
}
