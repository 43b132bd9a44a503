package com.telralix.cat.bomxray.skeleton.type

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Marks two [Type]s as having a compatible relationship.
 */
@Edge(labels = [Compatible.LABEL])
class Compatible : SkeletonEdge() {
    /**
     * Edge label marking two types as compatible.
     */
    companion object {
        const val LABEL = "COMPATIBLE"
    }
}
