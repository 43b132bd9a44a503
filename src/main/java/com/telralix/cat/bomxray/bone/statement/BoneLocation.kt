/*
 * A graph node pairing a source line with the label where that line starts; BoneStatement.location
 * refers to one.
 */
package com.telralix.cat.bomxray.bone.statement

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode

/**
 * The source [line] that starts at the [label].
 */
@Node(BoneLocation.LABEL)
data class BoneLocation(val line: Int, val label: BoneLabel) : SkeletonNode() {
    companion object {
        const val LABEL = "Location"
    }
}
