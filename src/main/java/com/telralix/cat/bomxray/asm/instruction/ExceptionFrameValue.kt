/*
 * Holds an exception-typed frame value in a given slot, tied to a BoneScope, the handler label it
 * belongs to and a flag for finally handling.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.label.BoneScope
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type

@Node(labels = [ExceptionFrameValue.LABEL, "FrameValue"])
data class ExceptionFrameValue(
    override val slot: Int,
    override val type: Type,
    val scope: BoneScope,
    val handler: BoneLabel,
    val finally: Boolean
) : WrappedFrameValue() {

    companion object {
        const val LABEL = "Exception"
    }

    /**
     * Width follows the type through OpcodeHelper, unlike EmptyFrameValue's fixed single slot.
     */
    override fun getSize(): Int = OpcodeHelper.sizeOf(type)

    /**
     * Omits finally, which data class equality still compares.
     */
    override fun toString() = ToStringBuilder.create(this)
        .add("slot", slot)
        .add("type", type)
        .add("scope", scope)
        .add("handler", handler)
        .build()
}
