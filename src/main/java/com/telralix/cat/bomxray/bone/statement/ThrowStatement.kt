/*
 * Throws an object; the handler is kept on the statement rather than among its values, and control
 * never falls through to the next statement.
 */
package com.telralix.cat.bomxray.bone.statement

import com.telralix.cat.bomxray.bone.BoneExceptionHandler
import com.telralix.cat.bomxray.bone.value.BoneValue

/**
 * Throws the [objectref] to the [handler], or out of the method when it is null.
 */
class ThrowStatement(val objectref: BoneValue, val handler: BoneExceptionHandler?) : BoneStatement() {
    override val values: List<BoneValue>
        get() = listOf(objectref)

    override val fallsThrough: Boolean
        get() = false
}
