/*
 * Models a frame value that an instruction produces from a single operand, held in value alongside
 * the instruction, label and type passed to OperationFrameValue; the graph schema labels it both
 * CopyOperation and FrameValue.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.BasicDiagnosticHelper
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.common.Objects
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type
import org.objectweb.asm.tree.AbstractInsnNode

@Node(labels = [CopyOperationFrameValue.LABEL, "FrameValue"])
class CopyOperationFrameValue(
    instruction: AbstractInsnNode,
    label: BoneLabel,
    type: Type,
    var value: FrameValue,
) : OperationFrameValue(instruction, label, type) {

    /**
     * Captured from value at construction, so reassigning value later leaves this list unchanged.
     */
    override var values = listOf(value)

    companion object {
        const val LABEL = "CopyOperation"
    }

    override fun toString() = ToStringBuilder.create(this)
        .add("instruction", BasicDiagnosticHelper.describe(instruction))
        .add("label", label)
        .add("type", type)
        .add("value", Objects.identifyOf(value))
        .build()
}
