/*
 * Models the frame value produced by an instruction with a single operand frame value, labelled
 * UnaryOperation and FrameValue, while the instruction, label and type go to OperationFrameValue.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.BasicDiagnosticHelper
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.common.Objects
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type
import org.objectweb.asm.tree.AbstractInsnNode

@Node(labels = ["UnaryOperation", "FrameValue"])
class UnaryOperationFrameValue(
    instruction: AbstractInsnNode,
    label: BoneLabel,
    type: Type,
    var value: FrameValue,
) : OperationFrameValue(instruction, label, type) {
    /**
     * This is a one-element snapshot taken at construction, so reassigning value later leaves
     * values unchanged.
     */
    override var values: List<FrameValue> = listOf(value)
    
    /**
     * The operand is shown through Objects.identifyOf instead of its full toString.
     */
    override fun toString() = ToStringBuilder.create(this)
            .add("instruction", BasicDiagnosticHelper.describe(instruction))
            .add("label", label)
            .add("type", type)
            .add("value", Objects.identifyOf(value))
            .build()
    
    companion object {
        const val LABEL = "UnaryOperation"
    }
}
