/*
 * The edge type from a value to the instruction that takes it as an operand.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Edge from a value to the instruction that takes it.
 */
@Edge(labels = [Consumed.LABEL])
class Consumed : SkeletonEdge() {
    companion object {
        /**
         * The edge label in the schema.
         */
        const val LABEL = "CONSUMED"
    }
}
