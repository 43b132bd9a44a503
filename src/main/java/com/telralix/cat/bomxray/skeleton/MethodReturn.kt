/*
 * Models a method's return type as a graph node that keeps the owning signature, so each return
 * leads back to its method.
 */
package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode
import com.telralix.cat.bomxray.skeleton.type.Type

@Node(labels = ["MethodReturn"])
data class MethodReturn(
    val signature: MethodSignature, // keeps a reference to enclosing method
    val type: Type
) : SkeletonNode() {
    companion object {
        const val LABEL = "MethodReturn"
    }
}
