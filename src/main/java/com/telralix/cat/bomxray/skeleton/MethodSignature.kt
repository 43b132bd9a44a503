/*
 * Describes a method by owner, name, descriptor and qualifiers, and derives its parameter and
 * return nodes from the descriptor, each pointing back to this signature.
 */
package com.telralix.cat.bomxray.skeleton

import com.fasterxml.jackson.annotation.JsonIgnore
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode

@Node(labels = ["MethodSignature"])
data class MethodSignature(
    val owner: ClassName,
    val name: MethodName,
    val descriptor: MethodDescriptor,
    val qualifiers: Qualifiers
) : SkeletonNode() {
    @get:JsonIgnore
    val parameters = descriptor.parameters.mapIndexed { index, type -> MethodParameter(this, type, index) }

    @get:JsonIgnore
    val returns = MethodReturn(this, descriptor.returns)

    companion object {
        const val LABEL = "MethodSignature"
    }
}
