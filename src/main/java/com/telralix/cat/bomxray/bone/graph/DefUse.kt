/*
 * Declares a SkeletonEdge subtype whose Edge annotation gives it the DEFUSE label, for
 * definition-to-use links.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Edges connecting definitions to their uses.
 */
@Edge(labels = [DefUse.LABEL])
class DefUse : SkeletonEdge() {
    companion object {
        const val LABEL = "DEFUSE"
    }
}
