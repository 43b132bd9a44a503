/*
 * Declares the CALLS edge type, and LABEL holds the same label as the annotation.
 */
package com.telralix.cat.bomxray.callgraph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

@Edge(labels = ["CALLS"])
class Calls : SkeletonEdge() {
    companion object {
        const val LABEL = "CALLS"
    }
}
