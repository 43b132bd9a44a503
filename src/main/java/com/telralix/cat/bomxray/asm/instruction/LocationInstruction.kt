/*
 * Location instruction stored as a graph node labelled Instruction, carrying a read-only
 * BoneLocation next to the base instruction, index and block.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.BasicDiagnosticHelper
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.statement.BoneLocation
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import org.objectweb.asm.tree.AbstractInsnNode

@Node(labels = ["Instruction"])
class LocationInstruction(
    instruction: AbstractInsnNode,
    index: Int,
    block: BoneLabel,
    val location: BoneLocation,
) : Instruction(instruction, index, block) {
    /**
     * The text form mirrors the other instruction kinds but reports the location in place of a
     * label.
     */
    override fun toString() = ToStringBuilder.create(this::class)
        .add("instruction", BasicDiagnosticHelper.describe(instruction))
        .add("index", index)
        .add("block", block)
        .add("location", location)
        .build()
}
