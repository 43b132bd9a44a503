/*
 * The edge type that links the return-type value to its method.
 */
package com.telralix.cat.bomxray.bone

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Edge from the return-type value to its method.
 */
@Edge(labels = [Returns.LABEL])
class Returns : SkeletonEdge() {
    companion object {
        const val LABEL = "RETURNS"
    }
}
