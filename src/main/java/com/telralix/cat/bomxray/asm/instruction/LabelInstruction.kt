/*
 * Label instruction stored as a graph node labelled Instruction, adding a read-only BoneLabel to
 * the base instruction, index and block.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.BasicDiagnosticHelper
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import org.objectweb.asm.tree.AbstractInsnNode

@Node(labels = ["Instruction"])
class LabelInstruction(
    instruction: AbstractInsnNode,
    index: Int,
    block: BoneLabel,
    val label: BoneLabel,
) : Instruction(instruction, index, block) {
    /**
     * Same text layout as JumpInstruction, with the ASM node shown through BasicDiagnosticHelper.
     */
    override fun toString() = ToStringBuilder.create(this::class)
        .add("instruction", BasicDiagnosticHelper.describe(instruction))
        .add("index", index)
        .add("block", block)
        .add("label", label)
        .build()
}
