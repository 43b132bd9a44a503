/*
 * Wraps an ASM instruction node as a graph node together with its position `index` and the
 * `BoneLabel` block that contains it. The constructor works out the local-variable slot and the
 * opcode once from the instruction and stores them as fixed fields. `toString` describes the
 * instruction through `BasicDiagnosticHelper` instead of printing the raw node.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.BasicDiagnosticHelper
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.IincInsnNode
import org.objectweb.asm.tree.VarInsnNode

/**
 * Wrapper for [AbstractInsnNode]s.
 */
@Node(labels = ["Instruction"])
open class Instruction : SkeletonNode {

    companion object {
        const val LABEL = "Instruction"

        /**
         * Only local-variable loads and stores (`VarInsnNode`) and `IincInsnNode` carry a slot.
         * For example `IINC 2 1` gives 2, while any other node, such as a method call, gives null.
         */
        internal fun slotOf(instruction: AbstractInsnNode) : Int? = when (instruction) {
            is VarInsnNode -> instruction.`var`
            is IincInsnNode -> instruction.`var`
            else -> null
        }
    }
    //
    // Constructors
    //

    constructor(instruction: AbstractInsnNode, index: Int, block: BoneLabel) : super() {
        this.instruction = instruction
        this.index = index
        this.block = block
        // The slot and opcode are read here only once, so later changes to the wrapped node's
        // `var` or opcode are not reflected in these fields.
        this.slot = slotOf(instruction)
        this.opcode = instruction.opcode
    }

    //
    // State
    //

    val instruction: AbstractInsnNode

    val index: Int

    val block: BoneLabel

    val slot: Int?

    val opcode: Int

    //
    // Objects
    //

    override fun toString() = ToStringBuilder.create(this::class)
        .add("instruction", BasicDiagnosticHelper.describe(instruction))
        .add("index", index)
        .add("block", block)
        .build()
}
