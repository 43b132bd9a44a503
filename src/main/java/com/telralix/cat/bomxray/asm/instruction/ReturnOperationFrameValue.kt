/*
 * Frame value for a return operation, stored as a graph node with labels ReturnOperation and
 * FrameValue. It holds the returned value and an expected value beside it, and exposes the
 * returned value as its only operand through values.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.BasicDiagnosticHelper
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.common.Objects
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type
import org.objectweb.asm.tree.AbstractInsnNode

@Node(labels = [ReturnOperationFrameValue.LABEL, "FrameValue"])
class ReturnOperationFrameValue(
    instruction: AbstractInsnNode,
    label: BoneLabel,

    type: Type,

    var value: FrameValue,

    var expected: FrameValue
) : OperationFrameValue(instruction, label, type) {

    /**
     * Filled once from value at construction; assigning value later leaves this list holding the
     * old value unless it is set too.
     */
    override var values: List<FrameValue> = listOf(value)

    override fun toString(): String = ToStringBuilder.create(this)
        .add("instruction", BasicDiagnosticHelper.describe(instruction))
        .add("label", label)
        .add("type", type)
        .add("value", Objects.identifyOf(value))
        .add("expected", Objects.identifyOf(expected))
        .build()

    companion object {
        const val LABEL = "ReturnOperation"
    }
}
