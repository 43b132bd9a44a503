/*
 * Frame value for an instruction that takes a list of operand values, stored as a graph node under
 * both its own label and the shared FrameValue label. The operand list comes in through the
 * constructor and stays reassignable as a var.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.BasicDiagnosticHelper
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.common.Objects
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type
import org.objectweb.asm.tree.AbstractInsnNode

@Node(labels = [NaryOperationFrameValue.LABEL, "FrameValue"])
class NaryOperationFrameValue(
        instruction: AbstractInsnNode,
        label: BoneLabel,
        type: Type,
        override var values: List<FrameValue>
) : OperationFrameValue(instruction, label, type) {

  companion object {
    const val LABEL = "NaryOperation"
  }

  override fun toString(): String {
    // Each operand is rendered through Objects.identifyOf rather than through its full toString.
    return ToStringBuilder.create(this)
            .add("instruction", BasicDiagnosticHelper.describe(instruction))
            .add("label", label)
            .add("type", type)
            .add("values", values.joinToString(transform = Objects::identifyOf))
            .build()
  }
}
