/*
 * Declares a SkeletonEdge subtype whose Edge annotation gives it the INSTANCE_OF label, for
 * instance-of relations.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Edges showing instance of.
 */
@Edge(labels = [InstanceOf.LABEL])
class InstanceOf : SkeletonEdge() {
    companion object {
        const val LABEL = "INSTANCE_OF"
    }
}
