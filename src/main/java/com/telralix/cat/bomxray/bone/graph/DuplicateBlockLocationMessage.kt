/*
 * Reports a block label with the block's current location and a new one; block.location is read
 * when invoked, so later updates show.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.statement.BoneLocation

internal class DuplicateBlockLocationMessage(
    private val label: BoneLabel,
    private val block: BoneGraphBuilder.Block,
    private val location: BoneLocation,
) : () -> String {

    override fun invoke(): String {
        return "Duplicate block location: $label: previous=${block.location} updated=$location"
    }
}
