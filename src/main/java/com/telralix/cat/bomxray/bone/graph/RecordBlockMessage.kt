/*
 * Supplies, when invoked, a message showing the given block's text.
 */
package com.telralix.cat.bomxray.bone.graph

internal class RecordBlockMessage(private val block: BoneGraphBuilder.Block) : () -> String {

    override fun invoke(): String = "Record block: $block"
}
