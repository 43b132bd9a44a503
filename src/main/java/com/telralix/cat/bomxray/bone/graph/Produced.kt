/*
 * Edge type registered under the PRODUCED label, adding nothing to SkeletonEdge.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

@Edge(labels = [Produced.LABEL])
class Produced : SkeletonEdge() {
    companion object {
        const val LABEL = "PRODUCED"
    }
}
