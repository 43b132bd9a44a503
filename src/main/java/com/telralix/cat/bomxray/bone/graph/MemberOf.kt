/*
 * Edge type registered under the MEMBER_OF label, adding nothing to SkeletonEdge.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

@Edge(labels = [MemberOf.LABEL])
class MemberOf : SkeletonEdge() {
    companion object {
        const val LABEL = "MEMBER_OF"
    }
}
