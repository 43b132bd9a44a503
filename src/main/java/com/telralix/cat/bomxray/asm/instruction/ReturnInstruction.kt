/*
 * Instruction subtype that adds no state or behaviour of its own and is stored as a graph node
 * labelled Instruction.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.graph.schema.Node
import org.objectweb.asm.tree.AbstractInsnNode

@Node(labels = ["Instruction"])
class ReturnInstruction(
    instruction: AbstractInsnNode,
    index: Int,
    block: BoneLabel
) : Instruction(instruction, index, block)
