/*
 * Graph node labelled MethodCallSite that records one method invocation and its source position,
 * which may be null.
 */
package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode

@Node(MethodCallSite.LABEL)
internal data class MethodCallSite(
    val invoke: MethodInvoke,
    val sourcePosition: SourcePosition?
) : SkeletonNode() {
    companion object {
        const val LABEL = "MethodCallSite"
    }
}
