/*
 * Models a frame value produced by an instruction that takes two operands, held as value1 and
 * value2 alongside the instruction, label and type passed to OperationFrameValue; the graph schema
 * labels it both BinaryOperation and FrameValue.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.BasicDiagnosticHelper
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.common.Objects
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type
import org.objectweb.asm.tree.AbstractInsnNode

@Node(labels = [BinaryOperationFrameValue.LABEL, "FrameValue"])
class BinaryOperationFrameValue(
    instruction: AbstractInsnNode,
    label: BoneLabel,
    type: Type,
    var value1: FrameValue,
    var value2: FrameValue,
) : OperationFrameValue(instruction, label, type) {

    /**
     * Built from value1 and value2 once at construction, so reassigning either later leaves this
     * list unchanged.
     */
    override var values = listOf(value1, value2)

    companion object {
        const val LABEL = "BinaryOperation"
    }

    override fun toString() = ToStringBuilder.create(this)
        .add("instruction", BasicDiagnosticHelper.describe(instruction))
        .add("label", label)
        .add("type", type)
        .add("value1", Objects.identifyOf(value1))
        .add("value2", Objects.identifyOf(value2))
        .build()
}
