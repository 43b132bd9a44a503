/*
 * Edge type registered under the MERGED label, adding nothing to SkeletonEdge.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

@Edge(labels = [Merged.LABEL])
class Merged : SkeletonEdge() {
    companion object {
        const val LABEL = "MERGED"
    }
}
