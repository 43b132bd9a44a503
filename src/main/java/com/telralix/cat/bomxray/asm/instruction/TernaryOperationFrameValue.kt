/*
 * Models the frame value produced by an instruction that consumes three operand frame values,
 * tagged as both a TernaryOperation and a FrameValue graph node. It passes the instruction, label
 * and type to OperationFrameValue and exposes the three operands, in order, through values.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.BasicDiagnosticHelper
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.common.Objects
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type
import org.objectweb.asm.tree.AbstractInsnNode

@Node(labels = ["TernaryOperation", "FrameValue"])
class TernaryOperationFrameValue(
    instruction: AbstractInsnNode,
    label: BoneLabel,
    type: Type,
    var value1: FrameValue,
    var value2: FrameValue,
    var value3: FrameValue,
) : OperationFrameValue(instruction, label, type) {
    /**
     * This list is built once from value1, value2 and value3 at construction, so assigning those
     * properties later does not change it.
     */
    override var values: List<FrameValue> = listOf(value1, value2, value3)
    
    override fun toString() = ToStringBuilder.create(this)
            .add("instruction", BasicDiagnosticHelper.describe(instruction))
            .add("label", label)
            .add("type", type)
            .add("value1", Objects.identifyOf(value1))
            .add("value2", Objects.identifyOf(value2))
            .add("value3", Objects.identifyOf(value3))
            .build()
    
    companion object {
        const val LABEL = "TernaryOperation"
    }
}
