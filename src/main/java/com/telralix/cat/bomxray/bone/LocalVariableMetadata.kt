/*
 * A graph node for one local variable table entry. Being a data class, it is equal to any other
 * entry with the same name, type, scope and slot index.
 */
package com.telralix.cat.bomxray.bone

import com.telralix.cat.bomxray.bone.label.BoneScope
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode
import com.telralix.cat.bomxray.skeleton.type.Type

/**
 * An entry of the local variable table: the variable of the slot [index] while in its [scope].
 */
@Node(LocalVariableMetadata.LABEL)
data class LocalVariableMetadata(
    val name: String,
    val type: Type,
    val scope: BoneScope,
    val index: Int,
) : SkeletonNode() {
    companion object {
        /**
         * The node label of the class in the graph schema.
         */
        const val LABEL = "LocalVariableMetadata"
    }
}
