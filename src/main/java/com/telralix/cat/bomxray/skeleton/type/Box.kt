/*
 * Graph edge type labelled BOX by its Edge annotation.
 */
package com.telralix.cat.bomxray.skeleton.type

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

@Edge(labels = [Box.LABEL])
class Box : SkeletonEdge() {
    companion object {
        /**
         * A const, so the annotation can use it.
         */
        const val LABEL = "BOX"
    }
}
