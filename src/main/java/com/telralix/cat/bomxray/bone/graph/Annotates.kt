package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

/**
 * Bone edge labelled [LABEL] that encodes an annotation relationship.
 */
@Edge("ANNOTATES")
class Annotates : SkeletonEdge() {
    companion object {
        const val LABEL = "ANNOTATES"
    }
}
