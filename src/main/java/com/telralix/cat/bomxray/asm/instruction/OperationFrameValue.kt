/*
 * Base frame value for an instruction's result: holds the instruction and label, takes its slot
 * from the instruction, sizes by type, and leaves operand values to subclasses.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.skeleton.type.Type
import org.objectweb.asm.tree.AbstractInsnNode

@Suppress("LeakingThis")
abstract class OperationFrameValue(
    val instruction: AbstractInsnNode, val label: BoneLabel, override val type: Type
) : WrappedFrameValue() {

    override val slot: Int? = Instruction.slotOf(instruction)

    override fun getSize(): Int = OpcodeHelper.sizeOf(type)

    abstract var values: List<FrameValue>
}
