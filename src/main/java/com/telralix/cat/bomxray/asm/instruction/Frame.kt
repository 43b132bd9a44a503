/*
 * Extends ASM's analysis frame so that every stack, local-variable, execute, jump-target and merge
 * operation writes a trace log line around the inherited behaviour, and adds two list snapshots of
 * the current values. The ASM analyzer drives the frame. `execute` calls the optional
 * `onBeforeExecute` hook, runs the inherited step, then calls `onAfterExecute`, so a caller can
 * watch each instruction in order. Each frame carries a caller-chosen `id`, which is the only
 * field shown by `toString`, and the `diagnosticHelper` renders instructions and labels for the
 * log messages.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.DiagnosticHelper
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import mu.KotlinLogging
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.LabelNode
import org.objectweb.asm.tree.analysis.Interpreter

/**
 * Extension of [Frame] providing additional logging and diagnostics.
 */
class Frame<T : FrameValue> : org.objectweb.asm.tree.analysis.Frame<T> {

    companion object {
        /**
         * One logger is shared by all frames, and every message is passed as a lambda, so the text
         * is built only when trace logging is enabled.
         */
        private val log = KotlinLogging.logger {}
    }

    //
    // Constructors
    //

    internal constructor(diagnosticHelper: DiagnosticHelper, id: Int, numLocals: Int, maxStack: Int) : super(numLocals, maxStack) {
        // Creates an empty frame with `numLocals` local slots and room for `maxStack`
        // operand-stack entries.
        this.diagnosticHelper = diagnosticHelper
        this.id = id
    }

    /**
     * Copies the locals and stack of `frame` through `super(frame)`, while the caller supplies the
     * `id` and helper.
     */
    internal constructor(diagnosticHelper: DiagnosticHelper, id: Int, frame: org.objectweb.asm.tree.analysis.Frame<out T>) : super(frame) {
        this.diagnosticHelper = diagnosticHelper
        this.id = id
    }

    //
    // State
    //

    val id: Int

    private val diagnosticHelper: DiagnosticHelper

    /**
     * When set, this is called with each instruction before the inherited `execute` changes the
     * frame, so it sees the state before the instruction runs.
     */
    var onBeforeExecute: ((AbstractInsnNode) -> Unit)? = null

    /**
     * When set, this is called after the inherited `execute` returns, and the "After execute"
     * trace line is logged only when it is set.
     */
    var onAfterExecute: ((AbstractInsnNode) -> Unit)? = null

    //
    // Props
    //

    val localValues: List<T> get() {
        // `locals` is the number of local slots, and each call builds a fresh list, so later
        // changes to the frame do not show in a list already returned.
        val count = locals
        if (count == 0) {
            return emptyList()
        }
        return ArrayList<T>(count).apply {
            for (i in 0 until count) {
                // This calls `super.getLocal` rather than the override, so building the list does
                // not log one "Get local" line per slot.
                add(super.getLocal(i))
            }
        }
    }

    val stackValues: List<T> get() {
        // `stackSize` is the current depth, and index 0 is the bottom of the operand stack, so
        // with a depth of 2 the list holds the bottom value first and the top value last.
        val count = stackSize
        if (count == 0) {
            return emptyList()
        }
        return ArrayList<T>(count).apply {
            for (i in 0 until count) {
                add(super.getStack(i))
            }
        }
    }

    //
    // Operations
    //

    override fun clearStack() {
        log.trace { "Clear stack" }
        super.clearStack()
    }

    override fun push(value: T) {
        log.trace { "Push: $value" }
        super.push(value)
    }

    override fun pop(): T {
        // The value is logged after it is removed, so the message shows what was popped.
        val result = super.pop()
        log.trace { "Pop: $result" }
        return result
    }

    override fun setLocal(index: Int, value: T) {
        log.trace { "Set local: $index -> $value" }
        super.setLocal(index, value)
    }

    override fun getLocal(index: Int): T {
        val result = super.getLocal(index)
        log.trace { "Get local: $index -> $result" }
        return result
    }

    override fun execute(instruction: AbstractInsnNode, interpreter: Interpreter<T>) {
        log.trace { "Execute: ${diagnosticHelper.describe(instruction)}" }

        onBeforeExecute?.invoke(instruction)
        super.execute(instruction, interpreter)

        onAfterExecute?.also {
            log.trace { "After execute: ${diagnosticHelper.describe(instruction)}" }
            it.invoke(instruction)
        }
    }

    override fun initJumpTarget(opcode: Int, target: LabelNode?) {
        // The target may be null, and the message then ends in "null".
        log.trace { "Init jump-target: ${OpcodeHelper.describe(opcode)} -> ${target?.let { diagnosticHelper.describe(it) }}" }
        super.initJumpTarget(opcode, target)
    }

    @Suppress("ReturnCount")
    override fun merge(frame: org.objectweb.asm.tree.analysis.Frame<out T>?, interpreter: Interpreter<T>?): Boolean {
        log.trace { "Merge $this with: $frame" }
        // The inherited merge returns true when this frame's values changed, and that result is
        // returned unchanged to the analyzer.
        val result = super.merge(frame, interpreter)
        if (result) {
            log.trace { "Merge mutated frame values" }
        }
        return result
    }

    @Suppress("ReturnCount")
    override fun merge(frame: org.objectweb.asm.tree.analysis.Frame<out T>, localsUsed: BooleanArray): Boolean {
        log.trace { "Merge (subroutine) $this with: $frame; locals-used: ${localsUsed.joinToString()}" }
        // This is the subroutine form, where `localsUsed` marks the local slots touched by the
        // subroutine, and it forwards to the inherited merge just like the other form.
        val result = super.merge(frame, localsUsed)
        if (result) {
            log.trace { "Merge mutated frame values" }
        }
        return result
    }

    //
    // Objects
    //

    override fun toString() = ToStringBuilder.create(this::class)
        .add("id", id)
        .build()
}
