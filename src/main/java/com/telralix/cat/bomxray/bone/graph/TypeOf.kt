package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Edge to represent a type relationship of a structure element to its definition.
 */
@Edge(labels = [TypeOf.LABEL])
class TypeOf : SkeletonEdge() {
    companion object {
        const val LABEL = "TYPEOF"
    }
}
