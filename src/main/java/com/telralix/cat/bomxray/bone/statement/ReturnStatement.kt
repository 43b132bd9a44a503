/*
 * Ends the method: fallsThrough is false, and values is empty for a return without a value.
 */
package com.telralix.cat.bomxray.bone.statement

import com.telralix.cat.bomxray.bone.value.BoneValue

/**
 * Returns the [value], or nothing when it is null.
 */
class ReturnStatement(val value: BoneValue?) : BoneStatement() {
    override val values: List<BoneValue>
        get() = listOfNotNull(value)

    override val fallsThrough: Boolean
        get() = false
}
