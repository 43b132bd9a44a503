/*
 * Adds no state or behaviour of its own to `Instruction`: it passes the ASM instruction, its index
 * and its block straight to the parent constructor and is labelled "Instruction" in the graph.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.graph.schema.Node
import org.objectweb.asm.tree.AbstractInsnNode

@Node(labels = ["Instruction"])
class FrameInstruction : Instruction {

    //
    // Constructors
    //

    constructor(
        instruction: AbstractInsnNode,
        index: Int,
        block: BoneLabel
    ): super(
        instruction,
        index,
        block
    )
}
