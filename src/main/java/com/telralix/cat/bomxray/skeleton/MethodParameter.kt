/*
 * Graph node labelled MethodParameter that ties a parameter's type and position index to its
 * method's signature.
 */
package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode
import com.telralix.cat.bomxray.skeleton.type.Type

@Node(MethodParameter.LABEL)
data class MethodParameter(
    val signature: MethodSignature,
    val type: Type,
    val index: Int
) : SkeletonNode() {
    companion object {
        const val LABEL = "MethodParameter"
    }
}
