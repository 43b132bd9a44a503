/*
 * Defines the CREATES edge type; unlike Control it is not a ControlFlowEdge.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Edge from a label instruction to the label it places.
 */
@Edge(labels = [Creates.LABEL])
class Creates : SkeletonEdge() {
    companion object {
        const val LABEL = "CREATES"
    }
}
