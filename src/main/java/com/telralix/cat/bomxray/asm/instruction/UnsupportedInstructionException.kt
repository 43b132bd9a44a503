/*
 * Analyzer failure for an instruction that cannot be handled, keeping the OperationKind alongside
 * ASM's instruction and message.
 */
package com.telralix.cat.bomxray.asm.instruction

import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.analysis.AnalyzerException

class UnsupportedInstructionException(
    val kind: OperationKind,
    instruction: AbstractInsnNode,
    message: String,
) : AnalyzerException(instruction, message)
