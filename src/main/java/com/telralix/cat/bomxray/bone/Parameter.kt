/*
 * The edge type that links a parameter value to the method it belongs to.
 */
package com.telralix.cat.bomxray.bone

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Edge from a parameter value to its method, tagged with the parameter's index.
 */
@Edge(labels = [Parameter.LABEL])
class Parameter : SkeletonEdge() {
    companion object {
        /**
         * The edge label in the schema.
         */
        const val LABEL = "PARAMETER"
    }
}
