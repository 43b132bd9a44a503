/*
 * Defines the CONTROL edge type; as a ControlFlowEdge it can carry tags such as those of
 * ControlTags.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Edge of the control flow, from a node to the one that may run next.
 */
@Edge(labels = [Control.LABEL])
class Control : SkeletonEdge(), ControlFlowEdge {
    companion object {
        const val LABEL = "CONTROL"
    }
}
