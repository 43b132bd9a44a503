/*
 * Instruction subtype for a throwing instruction; it adds no state and forwards the ASM node,
 * index and block to Instruction.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.graph.schema.Node
import org.objectweb.asm.tree.AbstractInsnNode

@Node(labels = ["Instruction"])
class ThrowInstruction(
    instruction: AbstractInsnNode,
    index: Int,
    block: BoneLabel,
) : Instruction(instruction, index, block)
