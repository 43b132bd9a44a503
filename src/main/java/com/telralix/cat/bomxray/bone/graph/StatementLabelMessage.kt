/*
 * Supplies a message of a statement prefixed by its block index, or null without a block.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.statement.BoneStatement

internal class StatementLabelMessage(private val statement: BoneStatement) : () -> String {

    override fun invoke(): String = "${statement.block?.index}: $statement"
}
