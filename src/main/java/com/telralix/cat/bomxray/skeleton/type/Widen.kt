/*
 * Defines a skeleton graph edge labeled WIDEN, with the same string also exposed as the constant
 * LABEL.
 */
package com.telralix.cat.bomxray.skeleton.type

import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.skeleton.graph.SkeletonEdge

@Edge(labels = ["WIDEN"])
class Widen : SkeletonEdge() {
    companion object {
        const val LABEL = "WIDEN"
    }
}
