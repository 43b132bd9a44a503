/*
 * Turns ASM instructions and methods into one-line text for logs, exports and error messages.
 * Instruction text comes from running the node through a TraceMethodVisitor into a Textifier
 * subclass that asks the LabelResolver for every label, so a label always prints under the name
 * the resolver gives it.
 */
package com.telralix.cat.bomxray.asm

import com.telralix.cat.bomxray.asm.instruction.OperationKind
import com.telralix.cat.bomxray.asm.instruction.UnsupportedInstructionException
import org.objectweb.asm.Label
import org.objectweb.asm.Opcodes
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.MethodNode
import org.objectweb.asm.util.Textifier
import org.objectweb.asm.util.TraceMethodVisitor

/**
 * Describes instructions and methods for logs, exports and failures; labels are named by the [labelResolver].
 */
open class DiagnosticHelper(private val labelResolver: LabelResolver) {
    /**
     * One line in the form of ASM's Textifier, e.g. `GOTO L3`, `INVOKEVIRTUAL a/B.m ()V`, or `L3` for a label.
     */
    open fun describe(instruction: AbstractInsnNode): String {
        // A new printer is made for each call because a Textifier keeps adding to its text list; a
        // shared one would carry earlier instructions into the result.
        val printer = LabelResolvingTextifier()
        // Visiting a single node prints only that instruction.
        instruction.accept(TraceMethodVisitor(printer))
        // Switches and invokedynamic print over several lines; they are joined into one.
        return printer.text.joinToString("").trim().replace(WHITESPACE, " ")
    }

    /**
     * Name and descriptor, e.g. `main([Ljava/lang/String;)V`. Labels are not needed, so it may be called before they
     * are known.
     */
    open fun describe(method: MethodNode): String = "${method.name}${method.desc}"

    /**
     * The exception is returned rather than thrown, so callers write throw
     * helper.unsupportedInstruction(...). An example message is "Unsupported <kind description>
     * instruction: MONITORENTER".
     */
    fun unsupportedInstruction(kind: OperationKind, instruction: AbstractInsnNode): UnsupportedInstructionException =
        UnsupportedInstructionException(kind, instruction, "Unsupported ${kind.description} instruction: ${describe(instruction)}")

    /**
     * It is an inner class so that it can reach the enclosing helper's labelResolver.
     */
    private inner class LabelResolvingTextifier : Textifier(Opcodes.ASM9) {
        override fun appendLabel(label: Label) {
            // stringBuilder is the Textifier's buffer for the line being printed.
            stringBuilder.append(labelResolver.apply(label))
        }
    }

    companion object {
        /**
         * Matches runs of spaces, tabs and newlines, so the joined multi-line output ends up with
         * single spaces.
         */
        private val WHITESPACE = """\s+""".toRegex()
    }
}

/**
 * [DiagnosticHelper] for code that has no label names at hand: labels print as ASM names them.
 */
object BasicDiagnosticHelper : DiagnosticHelper(object : LabelResolver {
    /**
     * ASM's Label.toString gives "L" followed by an identity hash, so these names change from run
     * to run.
     */
    override fun apply(label: Label): String = label.toString()
})
