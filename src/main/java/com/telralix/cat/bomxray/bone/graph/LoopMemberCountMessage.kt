/*
 * Supplies a message with the number of keys in the given map, counted when invoked.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.statement.BoneStatement

internal class LoopMemberCountMessage(private val loopHeaders: Map<BoneStatement, BoneStatement>) : () -> String {

    override fun invoke(): String = "# Loop members: ${loopHeaders.keys.size}"
}
