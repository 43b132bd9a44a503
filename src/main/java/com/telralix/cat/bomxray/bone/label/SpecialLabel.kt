package com.telralix.cat.bomxray.bone.label

import com.telralix.cat.bomxray.bone.graph.ControlTags
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag

/**
 * Special labels have a reserved meaning to the exchange.
 *
 * - `%first` - {@link SpecialLabel#FIRST_LABEL}
 */
@Node(labels = [BoneLabel.LABEL])
class SpecialLabel private constructor(
    index: Int,
    name: String
) : BoneLabel(index, name) {
    override fun toString(): String {
        return name
    }

    companion object {
        /**
         * First label in the control-flow graph.
         */
        val FIRST_LABEL = SpecialLabel(0, "%first").apply { tag(ControlTags.PREFIX) }
    }
}
