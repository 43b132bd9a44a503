package com.telralix.cat.bomxray.bone.label

import com.telralix.cat.bomxray.bone.graph.ControlTags
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag

/**
 * Sentinel labels represent control-points on the graph.
 * - `%entry` - {@link SentinelLabel#ENTRY_LABEL}
 * - `%exit` - {@link SentinelLabel#EXIT_LABEL}
 */
@Node(labels = [SentinelLabel.LABEL, BoneLabel.LABEL])
class SentinelLabel private constructor(
    index: Int,
    name: String
) : BoneLabel(index, name) {
    /**
     * Sentinels print their name, such as "%entry", instead of the "L<index>" form.
     */
    override fun toString(): String {
        return name
    }

    companion object {
        internal const val LABEL = "Sentinel"

        /**
         * Used has the entry point for a control-flow graph.
         */
        @JvmField
        val ENTRY_LABEL = SentinelLabel(Int.MIN_VALUE, "%entry").apply { tag(ControlTags.PREFIX) }

        /**
         * Used has the exit point for a control-flow graph.
         */
        @JvmField
        val EXIT_LABEL = SentinelLabel(Int.MAX_VALUE, "%exit").apply { tag(ControlTags.PREFIX) }
    }
}
