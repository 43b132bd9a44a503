package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Edges meant for value flows, connecting eg src -> sink or src-> control.
 */
@Edge(labels = [Data.LABEL])
class Data : SkeletonEdge() {
    companion object {
        const val LABEL = "DATA"
    }
}
