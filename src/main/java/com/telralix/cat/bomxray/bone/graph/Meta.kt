/*
 * Edge type registered under the META label, adding nothing to SkeletonEdge.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

@Edge(labels = [Meta.LABEL])
class Meta : SkeletonEdge() {
    companion object {
        const val LABEL = "META"
    }
}
