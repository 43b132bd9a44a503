/*
 * Declares the THROWS edge type, a skeleton edge that also counts as control flow.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

@Edge(labels = [Throws.LABEL])
class Throws : SkeletonEdge(), ControlFlowEdge {
    companion object {
        const val LABEL = "THROWS"
    }
}
