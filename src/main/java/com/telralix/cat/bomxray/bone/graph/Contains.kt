/*
 * The edge type from a container to one of its parts, such as a handler to its label.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Edge from a container to a part of it (a statement to its values, a handler to its label).
 */
@Edge(labels = [Contains.LABEL])
class Contains : SkeletonEdge() {
    companion object {
        /**
         * The edge label in the schema.
         */
        const val LABEL = "CONTAINS"
    }
}
