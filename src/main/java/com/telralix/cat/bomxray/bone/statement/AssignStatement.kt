/*
 * Models an assignment; values lists the target before the assigned value, so the target is always
 * first.
 */
package com.telralix.cat.bomxray.bone.statement

import com.telralix.cat.bomxray.bone.value.BoneValue

/**
 * `variable = value`; the variable may be a field expression (a field store).
 */
class AssignStatement(val variable: BoneValue, val value: BoneValue) : BoneStatement() {
    override val values: List<BoneValue>
        get() = listOf(variable, value)
}
