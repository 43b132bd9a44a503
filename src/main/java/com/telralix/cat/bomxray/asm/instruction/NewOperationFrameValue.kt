/*
 * Frame value for an instruction that takes no operands, stored as a graph node under its own
 * label and the shared FrameValue label.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.BasicDiagnosticHelper
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type
import org.objectweb.asm.tree.AbstractInsnNode

@Node(labels = [NewOperationFrameValue.LABEL, "FrameValue"])
class NewOperationFrameValue(
        instruction: AbstractInsnNode,
        label: BoneLabel,
        type: Type
) : OperationFrameValue(instruction, label, type) {

  companion object {
    const val LABEL = "NewOperation"
  }

  /**
   * Starts empty because the instruction has no inputs, but stays a var to satisfy the overridden
   * property.
   */
  override var values: List<FrameValue> = emptyList()

  /**
   * values is left out because it starts empty.
   */
  override fun toString(): String {
    return ToStringBuilder.create(this)
            .add("instruction", BasicDiagnosticHelper.describe(instruction))
            .add("label", label)
            .add("type", type)
            .build()
  }
}
