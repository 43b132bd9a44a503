/*
 * Frame value carrying only a method's return type, stored as a graph node labelled ReturnType and
 * FrameValue; it has no slot.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type

@Node(labels = [ReturnTypeFrameValue.LABEL, "FrameValue"])
class ReturnTypeFrameValue(

    override val type: Type
) : WrappedFrameValue() {

    override val slot: Nothing? = null

    /**
     * A JavaVoidType return gives size 0, long or double 2, and anything else 1.
     */
    override fun getSize(): Int = OpcodeHelper.sizeOf(type)

    override fun toString(): String = ToStringBuilder.create(this)
        .add("type", type)
        .build()

    companion object {
        const val LABEL = "ReturnType"
    }
}
