/*
 * Models a control-flow label whose equality, hash and ordering all rest on the integer index
 * alone. New labels must come from create, which keeps the index strictly between the entry and
 * exit sentinels.
 */
package com.telralix.cat.bomxray.bone.label

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.jackson.JacksonSerializable
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode

/**
 * To support easier querying labels maybe annotated as either a `Special` , or `Sentinel` label.
 */
@Node(labels = [BoneLabel.LABEL])
open class BoneLabel protected constructor(
    /**
     * The label index.
     */
    val index: Int,

    /**
     * The label name.
     */
    val name: String,
): SkeletonNode(), Comparable<BoneLabel>, JacksonSerializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BoneLabel) return false
        // Names are ignored, so two labels sharing an index are equal, even across subclasses.
        return index == other.index
    }

    override fun hashCode(): Int {
        // Hashing the index keeps hashCode consistent with equals.
        return index
    }

    override fun compareTo(other: BoneLabel) = index.compareTo(other.index)

    override fun toString(): String {
        return "L$index"
    }

    companion object {
        internal const val LABEL = "Label"

        @JvmStatic
        fun create(index: Int, name: String): BoneLabel {
            // The sentinels sit at Int.MIN_VALUE and Int.MAX_VALUE, so only those two indexes
            // throw.
            require(index > SentinelLabel.ENTRY_LABEL.index && index < SentinelLabel.EXIT_LABEL.index) { "Index out of range: $index" }
            return BoneLabel(index, name)
        }
    }
}
