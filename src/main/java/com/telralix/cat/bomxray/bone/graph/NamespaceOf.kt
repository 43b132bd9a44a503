/*
 * Edge type registered under the NAMESPACE_OF label, adding nothing to SkeletonEdge.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

@Edge(labels = [NamespaceOf.LABEL])
class NamespaceOf : SkeletonEdge() {
    companion object {
        const val LABEL = "NAMESPACE_OF"
    }
}
