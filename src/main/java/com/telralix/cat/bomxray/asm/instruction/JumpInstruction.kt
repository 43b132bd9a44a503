/*
 * Jump instruction stored as a graph node labelled Instruction: the base instruction, index and
 * block, plus a BoneLabel that can be reassigned.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.BasicDiagnosticHelper
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import org.objectweb.asm.tree.AbstractInsnNode

@Node(labels = ["Instruction"])
class JumpInstruction(
    instruction: AbstractInsnNode,
    index: Int,
    block: BoneLabel,
    var label: BoneLabel,
) : Instruction(instruction, index, block) {
    /**
     * The text form lists the described ASM instruction, index, block and label, for logs and
     * diagnostics.
     */
    override fun toString() = ToStringBuilder.create(this::class)
        .add("instruction", BasicDiagnosticHelper.describe(instruction))
        .add("index", index)
        .add("block", block)
        .add("label", label)
        .build()
}
