/*
 * Edge type registered under the SCOPE label, adding nothing to SkeletonEdge.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

@Edge(labels = [Scope.LABEL])
class Scope : SkeletonEdge() {
    companion object {
        const val LABEL = "SCOPE"
    }
}
