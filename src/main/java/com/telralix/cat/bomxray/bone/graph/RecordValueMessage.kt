package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.value.BoneValue

/**
 * Message used when reporting information about a value analyzed in the
 * execution graph.
 */
private class RecordValueMessage(private val value: BoneValue) : () -> Any? {
    /**
     * Evaluated only when the logger calls it, so the value's toString costs nothing otherwise.
     */
    override fun invoke(): Any = "Record value: $value"
}
