/*
 * Marks local slot local as holding no value, typing it as void.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.skeleton.type.java.JavaVoidType

class EmptyFrameValue(
    val local: Int
) : FrameValue() {

    override val slot = local
    override val type = JavaVoidType
    /**
     * Always reports one slot, whatever the local index.
     */
    override fun getSize(): Int = 1

    override fun toString() = ToStringBuilder.create(this)
        .add("local", local)
        .build()
}
