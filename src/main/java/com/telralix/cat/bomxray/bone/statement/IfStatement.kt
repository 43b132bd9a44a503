/*
 * A conditional jump; only the condition counts as a value, since the target label is not a
 * BoneValue.
 */
package com.telralix.cat.bomxray.bone.statement

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.value.BoneValue

/**
 * Jumps to the [label] when the [condition] holds, else falls through.
 */
class IfStatement(val condition: BoneValue, val label: BoneLabel) : BoneStatement() {
    override val values: List<BoneValue>
        get() = listOf(condition)
}
