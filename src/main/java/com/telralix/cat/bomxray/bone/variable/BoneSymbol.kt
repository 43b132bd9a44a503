package com.telralix.cat.bomxray.bone.variable

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode
import com.telralix.cat.bomxray.skeleton.type.Type

/**
 * As a data class, two symbols with the same kind, name and type are equal, even when they come
 * from different variables.
 */
@Node(BoneSymbol.LABEL)
/**
 * This node names a variable by its kind, name and type.
 */
data class BoneSymbol(val kind: Kind, val name: String, val type: Type) : SkeletonNode() {
    companion object {
        const val LABEL: String = "Symbol"
    }

    /**
     * TEMP is the only kind that TemporaryVariable assigns itself.
     */
    enum class Kind { THIS, PARAM, LOCAL, TEMP }
}
