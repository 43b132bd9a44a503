/*
 * Runs ASM's data-flow analysis over one method while recording it into an instruction graph.
 * `analyze` first calls `init`, which builds a `MethodContext` and prepares the label manager and
 * graph builder. `init` then registers every instruction, every try-catch handler and any
 * local-variable debug entries with the builder. Only after that does `super.analyze` run; it
 * calls back into `newFrame`, `newControlFlowEdge` and `newControlFlowExceptionEdge`, which add
 * frames and edges to the same builder. The index and handler maps filled during `init` are read
 * by those callbacks, so this ordering is required.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.google.common.base.Stopwatch
import com.telralix.cat.bomxray.asm.DiagnosticHelper
import com.telralix.cat.bomxray.asm.MethodContext
import com.telralix.cat.bomxray.asm.MethodContextFactory
import com.telralix.cat.bomxray.asm.bone.BoneLabelManager
import com.telralix.cat.bomxray.asm.skeleton.TypeFactory
import com.telralix.cat.bomxray.bone.BoneExceptionHandler
import com.telralix.cat.bomxray.bone.label.BoneScope
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.java.JavaTypeGraphFactory
import mu.KotlinLogging
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.InsnList
import org.objectweb.asm.tree.LocalVariableNode
import org.objectweb.asm.tree.MethodNode
import org.objectweb.asm.tree.TryCatchBlockNode
import org.objectweb.asm.tree.analysis.Analyzer
import org.objectweb.asm.tree.analysis.Interpreter
import org.objectweb.asm.Type as AsmType

/**
 * A JVM Bytecode [Analyzer] customized to build up an instruction graph.
 */
class InstructionAnalyzer(
    private val diagnosticHelper: DiagnosticHelper,
    private val methodContextFactory: MethodContextFactory,
    private var typeFactory: TypeFactory,
    private val labelManager: BoneLabelManager,
    private val graphBuilder: InstructionGraphBuilder,
    interpreter: Interpreter<FrameValue>
) : Analyzer<FrameValue>(interpreter) {
    companion object {
        private val log = KotlinLogging.logger { }
    }

    /**
     * Maps each instruction node to its position in the method's `InsnList`. That position is the
     * same index ASM passes to the edge callbacks.
     */
    private val instructionIndexes: MutableMap<AbstractInsnNode, Int> = mutableMapOf()

    /**
     * Filled once per try-catch block in `detectExceptionHandlers`. `newControlFlowExceptionEdge`
     * reads it with `getValue`, which throws if a block was never registered.
     */
    private val exceptionHandlers: MutableMap<TryCatchBlockNode, BoneExceptionHandler> = mutableMapOf()

    private lateinit var methodContext: MethodContext

    /**
     * Gives each created frame a sequence number. It is never reset in `init`, so numbering
     * continues across calls to `analyze`.
     */
    private var frameCounter: Int = 0


    override fun analyze(owner: String, method: MethodNode): Array<org.objectweb.asm.tree.analysis.Frame<FrameValue>> {
        log.trace { "Analyzing $owner.${method.name}${method.desc}" }
        init(methodContextFactory.create(owner, method))
        val watch: Stopwatch = Stopwatch.createStarted()
        // Frame creation and both edge callbacks happen inside this call, after `init` has filled
        // both lookup maps.
        val result = super.analyze(owner, method)
        log.trace { "Analysis complete; $watch" }
        return result
    }

    private fun init(context: MethodContext) {
        check(this::methodContext.isLateinit) { "Already initialized" }

        log.trace { "Init: $context" }

        methodContext = context
        labelManager.init(context)
        graphBuilder.init(context, labelManager)

        // Instructions are indexed first so that handler and edge lookups can find any node.
        // `tryCatchBlocks` and `localVariables` may be null, in which case they are skipped.
        context.method.instructions.detectInstructions()
        context.method.tryCatchBlocks?.detectExceptionHandlers()
        context.method.localVariables?.detectLocalVariables()

        if (log.isTraceEnabled) describeInstructions()
    }

    private fun InsnList.detectInstructions() {
        // Indexes follow list order, so the third node in the method maps to 2.
        instructionIndexes.putAll(withIndex().associate { (index, instruction) -> instruction to index })

        // `mutableMapOf` keeps insertion order, so instructions reach the builder in method order,
        // each paired with the label that owns it.
        for ((instruction, index) in instructionIndexes) {
            graphBuilder.addInstruction(instruction, index, labelManager[instruction])
        }
    }

    private fun List<TryCatchBlockNode>.detectExceptionHandlers() {
        forEach { tryCatchBlock ->
            val type: Type

            // A null catch type marks a catch-all block. It is recorded as `Throwable`, and the
            // final argument tells the builder it was catch-all.
            if (tryCatchBlock.type != null) {
                type = typeFactory.apply(AsmType.getObjectType(tryCatchBlock.type))
            } else {
                type = JavaTypeGraphFactory.THROWABLE_TYPE
            }

            val label = labelManager[tryCatchBlock.handler]

            // The handler covers the range from the block's start label to its end label.
            val scope = BoneScope.of(
                labelManager[tryCatchBlock.start],
                labelManager[tryCatchBlock.end]
            )

            val handler = graphBuilder.addExceptionHandler(type, label, scope, (tryCatchBlock.type == null))
            exceptionHandlers[tryCatchBlock] = handler
        }
    }

    private fun List<LocalVariableNode>.detectLocalVariables() {
        forEach { localVariable ->
            val type = typeFactory.apply(AsmType.getType(localVariable.desc))

            val label = labelManager[localVariable.start]
            val scope = BoneScope.of(label, labelManager[localVariable.end])

            // `localVariable.index` is the JVM local slot. The type comes from the variable's
            // descriptor, and its scope from its start and end labels.
            graphBuilder.addLocalVariableMetadata(localVariable.name, type, scope, localVariable.index)
        }
    }

    private fun describe(instruction: AbstractInsnNode) = "[${instructionIndexes[instruction]}] ${diagnosticHelper.describe(instruction)}"

    private fun describeInstructions() {
        log.trace { "Instructions:" }

        for (label in labelManager.order) {
            log.trace { "  $label:" }

            for (instruction in labelManager.instructions(label)) {
                log.trace { "    ${describe(instruction)}" }
            }
        }
    }

    override fun newFrame(numLocals: Int, numStack: Int): org.objectweb.asm.tree.analysis.Frame<FrameValue> {
        // Each frame, including the copies made below, takes the next counter value.
        val result = Frame<FrameValue>(diagnosticHelper, frameCounter++, numLocals, numStack)
        log.trace { "Created frame: $result; num-locals: $numLocals, num-stack: $numStack" }
        return result
    }

    override fun newFrame(frame: org.objectweb.asm.tree.analysis.Frame<out FrameValue>): org.objectweb.asm.tree.analysis.Frame<FrameValue> {
        val result = Frame<FrameValue>(diagnosticHelper, frameCounter++, frame)

        if (log.isTraceEnabled) {
            log.trace { "Created frame: $result; from $frame; locals/stack:" }

            // In the trace, locals are shown as `[i]` and stack entries as `/i/`, so the two can
            // be told apart.
            result.localValues.forEachIndexed { index, value ->
                log.trace { "  [$index] $value" }
            }

            result.stackValues.forEachIndexed { index, value ->
                log.trace { "  /$index/ $value" }
            }
        }
        return result
    }

    override fun newControlFlowEdge(instructionIndex: Int, successorIndex: Int) {
        val instruction = methodContext.getInstruction(instructionIndex)
        val successor = methodContext.getInstruction(successorIndex)

        log.trace { "New control-flow edge: ${describe(instruction)} -> ${describe(successor)}" }

        graphBuilder.addControlEdge(instruction, successor)
    }

    override fun newControlFlowExceptionEdge(
        instructionIndex: Int,
        tryCatchBlock: TryCatchBlockNode
    ): Boolean {
        val instruction = methodContext.getInstruction(instructionIndex)
        // The successor is the first node of the handler. Its label node is mapped back to an
        // index and then to the instruction.
        val successor = methodContext.getInstruction(instructionIndexes.getValue(tryCatchBlock.handler))
        val handler = exceptionHandlers.getValue(tryCatchBlock)

        log.trace { "New control-flow exception edge: ${describe(instruction)} -> ${describe(successor)}; handler: $handler" }

        graphBuilder.addExceptionControlEdge(instruction, successor, handler)

        // Returning true tells ASM to follow this exception edge during analysis, so the handler's
        // frames get computed.
        return true
    }
}
