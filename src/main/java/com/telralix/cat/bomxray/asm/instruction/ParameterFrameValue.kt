/*
 * Frame value standing for a method parameter, stored as a graph node under the labels Parameter
 * and FrameValue.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type

@Node(labels = [ParameterFrameValue.LABEL, "FrameValue"])
class ParameterFrameValue(

    val instanceMethod: Boolean,

    val index: Int,

    override val type: Type
) : WrappedFrameValue() {

    /**
     * The index is used unchanged as the slot, with no shift for instanceMethod or for earlier
     * two-slot long or double parameters.
     */
    override val slot: Int = index

    override fun getSize(): Int = OpcodeHelper.sizeOf(type)

    override fun toString(): String = ToStringBuilder.create(this)
        .add("instanceMethod", instanceMethod)
        .add("index", index)
        .add("type", type)
        .build()

    companion object {
        const val LABEL = "Parameter"
    }
}
