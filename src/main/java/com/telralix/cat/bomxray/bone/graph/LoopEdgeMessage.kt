/*
 * Supplies a message showing one map entry with each side's block index, printed as null when a
 * statement has no block.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.statement.BoneStatement

internal class LoopEdgeMessage(private val entry: Map.Entry<BoneStatement, BoneStatement>) : () -> String {

    override fun invoke(): String = "${entry.key.block?.index}: ${entry.key} -> ${entry.value.block?.index}: ${entry.value}"
}
