/*
 * Supplies, when invoked, a message naming the label passed in for a created block.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.label.BoneLabel

internal class CreatedBlockMessage(private val label: BoneLabel) : () -> String {

    override fun invoke(): String = "Created block: $label"
}
