/*
 * A multi-way jump; only the index is a value, and since every key and the default lead elsewhere
 * it never falls through.
 */
package com.telralix.cat.bomxray.bone.statement

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.value.BoneValue

/**
 * Jumps to the label of the case key equal to the [index], else to the [defaultLabel].
 */
class SwitchStatement(val labels: Map<Int, BoneLabel>, val defaultLabel: BoneLabel, val index: BoneValue) : BoneStatement() {
    override val values: List<BoneValue>
        get() = listOf(index)

    override val fallsThrough: Boolean
        get() = false
}
