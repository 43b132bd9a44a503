/*
 * Turns the instructions, control edges, exception edges, frame values, operations and merges
 * reported for one method into a typed graph of nodes and edges. Callers run init first, then the
 * add methods, then build; the edge methods look up instructions registered by addInstruction, so
 * each instruction must be added before an edge names it. build writes the method, labels and
 * sentinels, then instructions with control and throws edges, then values and operations with data
 * edges. It then post-processes: drops merges whose values never meet along control flow, links
 * store copies to local variable metadata, and computes def-use edges and webs per local slot. The
 * collected state is never cleared.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.google.common.base.Stopwatch
import com.google.common.collect.HashMultimap
import com.google.common.collect.Multimap
import com.google.common.collect.Sets
import com.google.common.graph.GraphBuilder
import com.google.common.graph.Graphs
import com.google.common.graph.MutableGraph as GuavaMutableGraph
import com.telralix.cat.bomxray.asm.MethodContext
import com.telralix.cat.bomxray.asm.bone.BoneLabelManager
import com.telralix.cat.bomxray.bone.BoneExceptionHandler
import com.telralix.cat.bomxray.bone.BoneMethod
import com.telralix.cat.bomxray.bone.LocalVariableMetadata
import com.telralix.cat.bomxray.bone.Parameter
import com.telralix.cat.bomxray.bone.Returns
import com.telralix.cat.bomxray.bone.graph.Consumed
import com.telralix.cat.bomxray.bone.graph.Control
import com.telralix.cat.bomxray.bone.graph.ControlFlowEdge
import com.telralix.cat.bomxray.bone.graph.Data
import com.telralix.cat.bomxray.bone.graph.DataTags
import com.telralix.cat.bomxray.bone.graph.DefUse
import com.telralix.cat.bomxray.bone.graph.GraphBuilderSupport
import com.telralix.cat.bomxray.bone.graph.Merged
import com.telralix.cat.bomxray.bone.graph.Meta
import com.telralix.cat.bomxray.bone.graph.Produced
import com.telralix.cat.bomxray.bone.graph.StructureTags
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.label.BoneScope
import com.telralix.cat.bomxray.bone.label.SentinelLabel
import com.telralix.cat.bomxray.bone.statement.BoneLocation
import com.telralix.cat.bomxray.common.thread.InterruptHelper
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.guava.reachableSubsetAStar
import com.telralix.cat.bomxray.graph.index.types
import com.telralix.cat.bomxray.graph.isReachableAStar
import com.telralix.cat.bomxray.graph.jgrapht
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.subgraph
import com.telralix.cat.bomxray.graph.tag.TaggableNode
import com.telralix.cat.bomxray.graph.tag.hasTag
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.graph.tag.untag
import com.telralix.cat.bomxray.graph.traverseIn
import com.telralix.cat.bomxray.graph.traverseOut
import com.telralix.cat.bomxray.skeleton.type.Type
import org.jgrapht.alg.connectivity.ConnectivityInspector
import org.objectweb.asm.Opcodes.AALOAD
import org.objectweb.asm.Opcodes.AASTORE
import org.objectweb.asm.Opcodes.ALOAD
import org.objectweb.asm.Opcodes.ASTORE
import org.objectweb.asm.Opcodes.ATHROW
import org.objectweb.asm.Opcodes.BALOAD
import org.objectweb.asm.Opcodes.BASTORE
import org.objectweb.asm.Opcodes.CALOAD
import org.objectweb.asm.Opcodes.CASTORE
import org.objectweb.asm.Opcodes.DALOAD
import org.objectweb.asm.Opcodes.DASTORE
import org.objectweb.asm.Opcodes.DLOAD
import org.objectweb.asm.Opcodes.DSTORE
import org.objectweb.asm.Opcodes.FALOAD
import org.objectweb.asm.Opcodes.FASTORE
import org.objectweb.asm.Opcodes.FLOAD
import org.objectweb.asm.Opcodes.FSTORE
import org.objectweb.asm.Opcodes.IALOAD
import org.objectweb.asm.Opcodes.IASTORE
import org.objectweb.asm.Opcodes.IINC
import org.objectweb.asm.Opcodes.ILOAD
import org.objectweb.asm.Opcodes.ISTORE
import org.objectweb.asm.Opcodes.LALOAD
import org.objectweb.asm.Opcodes.LASTORE
import org.objectweb.asm.Opcodes.LLOAD
import org.objectweb.asm.Opcodes.LSTORE
import org.objectweb.asm.Opcodes.SALOAD
import org.objectweb.asm.Opcodes.SASTORE
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.FrameNode
import org.objectweb.asm.tree.IincInsnNode
import org.objectweb.asm.tree.JumpInsnNode
import org.objectweb.asm.tree.LabelNode
import org.objectweb.asm.tree.LineNumberNode

/**
 * Nodes and edges go into graph, inherited from GraphBuilderSupport, and build returns that same
 * graph.
 */
class InstructionGraphBuilder : GraphBuilderSupport(Instructions.prototype()) {
    /**
     * Include [Produced] and [Consumed] edges between [Instruction] and [FrameValue] nodes.
     */
    var includeProducedAndConsumedEdges = false

    /**
     * Used by computeWebs when collecting the member indices of a web, so trace output shows a
     * parameter as -1.
     */
    companion object {
        // Index recorded for parameter values, which have no instruction
        private const val PARAMETER_INSTRUCTION_INDEX = -1
    }

    /**
     * Set by init and read throughout build, like the other lateinit fields below.
     */
    private lateinit var methodContext: MethodContext
    private lateinit var labelManager: BoneLabelManager
    private lateinit var method: BoneMethod
    /**
     * Labels in label-manager order; position i becomes each label's index tag, and the first and
     * last entries are wired to ENTRY and EXIT, so build calls last() on this list and fails if it
     * is empty.
     */
    private lateinit var labels: List<BoneLabel>

    /**
     * Stays -1 until init; def-use analysis walks slots 0 until maxLocals, so slots at or above it
     * get no def-use edges or webs.
     */
    private var maxLocals = -1
    /**
     * Filled while plain values are recorded; return operations recorded afterwards read it and
     * fail if it is still null, and a second return-type value is rejected.
     */
    private var returnType: FrameValue? = null

    /**
     * mutableSetOf keeps insertion order, so the first-match lookups over handlers prefer the one
     * added earliest.
     */
    private val exceptionHandlers = mutableSetOf<BoneExceptionHandler>()
    /**
     * Insertion-ordered as well; when several entries share a slot index, lookups return the
     * earliest added entry whose scope matches.
     */
    private val localVariableMetadata = mutableSetOf<LocalVariableMetadata>()
    /**
     * Keyed by the ASM node; edges and operations resolve their ASM nodes through getValue, which
     * throws NoSuchElementException for a node never passed to addInstruction.
     */
    private var instructions = mutableMapOf<AbstractInsnNode, Instruction>()
    /**
     * A set, so repeating addControlEdge for the same pair yields one edge; iteration follows
     * insertion order, which fixes the order tags given in recordControlEdge.
     */
    private val controlEndpoints = mutableSetOf<Pair<Instruction, Instruction>>()
    /**
     * Each entry holds the raising instruction, its successor and the handler; only the
     * instruction and handler are used when recording.
     */
    private val exceptionControlEndpoints = mutableSetOf<Triple<Instruction, Instruction, BoneExceptionHandler>>()
    private val instructionExceptionHandlers = HashMultimap.create<Instruction, BoneExceptionHandler>()
    /**
     * Set to false when a throw is the target of a normal control edge and to true when it is the
     * source of an exception edge; throws left at false get a throws edge to EXIT in build.
     */
    private val throwInstructionsHandled = mutableMapOf<ThrowInstruction, Boolean>()

    /**
     * Only parameter, return-type and exception values are accepted when recorded; any other kind
     * fails build.
     */
    private val values = mutableSetOf<FrameValue>()
    /**
     * A list rather than a set because addReturnOperation reads its last element, so the order of
     * addOperation calls matters.
     */
    private val operations = mutableListOf<OperationFrameValue>()
    private val valueProducers = HashMultimap.create<FrameValue, Instruction>()
    private val valueConsumers = HashMultimap.create<FrameValue, Instruction>()
    /**
     * HashMultimap drops duplicate pairs; each remaining pair becomes one Merged edge from the
     * first value to the second.
     */
    private val mergedValues = HashMultimap.create<FrameValue, FrameValue>()

    /**
     * Incremented once per recorded control edge to give it an order tag, and never reset.
     */
    private var controlCounter = 0

    /**
     * Copies the method's max locals, builds the BoneMethod node (tagged STATIC for static
     * methods) and snapshots the label order; must run before addInstruction, which resolves
     * labels through the label manager, and before build.
     */
    fun init(context: MethodContext, labelManager: BoneLabelManager) {
        check(this::methodContext.isLateinit) { "Already initialized" }

        log.trace { "init()" }

        methodContext = context
        maxLocals = context.method.maxLocals
        this.labelManager = labelManager
        method = BoneMethod(context.declaringClass, context.method.name, context.parameters, context.returns).also {
            if (context.isStatic) {
                it.tag(StructureTags.STATIC)
            }
        }

        labels = labelManager.order
    }

    /**
     * Creates and registers a handler; its label must own at least one instruction by build time,
     * because build takes the first instruction of that block as the throws target.
     */
    fun addExceptionHandler(
        type: Type,
        label: BoneLabel,
        scope: BoneScope,
        finally: Boolean
    ): BoneExceptionHandler {
        return BoneExceptionHandler(type, label, scope, finally).also {
            if (finally) {
                it.tag(StructureTags.FINALLY)
            }

            log.trace { "addExceptionHandler(${it})" }

            exceptionHandlers.add(it)
        }
    }

    /**
     * Registers metadata for one slot index within a scope; the node and its scope edges are only
     * created during build.
     */
    fun addLocalVariableMetadata(
        name: String,
        type: Type,
        scope: BoneScope,
        index: Int
    ): LocalVariableMetadata {
        return LocalVariableMetadata(name, type, scope, index).also {
            log.trace { "addLocalVariableMetadata(${it})" }

            localVariableMetadata.add(it)
        }
    }

    /**
     * Wraps the ASM node in the subtype matching its kind: labels, line numbers and jumps resolve
     * their labels through the label manager, any return opcode gives a ReturnInstruction and
     * ATHROW a ThrowInstruction. Adding the same node again replaces the earlier wrapper in the
     * map.
     */
    fun addInstruction(node: AbstractInsnNode, index: Int, block: BoneLabel): Instruction {
        val instruction = when (node) {
            is LabelNode -> LabelInstruction(
                node,
                index,
                block,
                labelManager[node.label]
            )

            is LineNumberNode -> LocationInstruction(
                node,
                index,
                block,
                BoneLocation(node.line, labelManager[node.start])
            )

            is FrameNode -> FrameInstruction(node, index, block)
            is JumpInsnNode -> JumpInstruction(
                node,
                index,
                block,
                labelManager[node.label]
            )

            else -> when {
                OpcodeHelper.isReturn(node.opcode) -> ReturnInstruction(node, index, block)
                node.opcode == ATHROW -> ThrowInstruction(node, index, block)
                else -> Instruction(node, index, block)
            }
        }

        log.trace { "addInstruction(${instruction})" }

        instructions[node] = instruction

        return instruction
    }

    /**
     * Both nodes must already be added; the pair is only queued here and becomes a graph edge
     * during build.
     */
    fun addControlEdge(instruction: AbstractInsnNode, successor: AbstractInsnNode) {
        val endpoints = instructions.getValue(instruction) to instructions.getValue(successor)

        log.trace { "addControlEdge(${endpoints})" }

        controlEndpoints.add(endpoints)
    }

    /**
     * Queues an edge from an instruction into an exception handler; during build only throw
     * instructions turn it into a graph edge.
     */
    fun addExceptionControlEdge(instruction: AbstractInsnNode, successor: AbstractInsnNode, handler: BoneExceptionHandler) {
        val endpoints = Triple(instructions.getValue(instruction), instructions.getValue(successor), handler)

        log.trace { "addExceptionControlEdge(${endpoints})" }

        exceptionControlEndpoints.add(endpoints)
    }

    /**
     * Only stored here; nodes and edges for the value are created in build by recordValue.
     */
    fun addValue(value: FrameValue): FrameValue {
        log.trace { "addValue(${value})" }

        values.add(value)

        return value
    }

    /**
     * Operations are recorded in the order added, after every plain value.
     */
    fun addOperation(operation: OperationFrameValue): OperationFrameValue {
        log.trace { "addOperation(${operation})" }

        operations.add(operation)

        return operation
    }

    /**
     * Must follow the addOperation call for the unary operation of the same non-void return: that
     * last operation becomes the operand of a new ReturnOperationFrameValue copied from the given
     * one's fields, and the given object itself is not stored. Any other preceding operation, or
     * an opcode that is not a non-void return, throws IllegalStateException.
     */
    fun addReturnOperation(operation: ReturnOperationFrameValue) {
        val value = operations.last()

        if (value !is UnaryOperationFrameValue || !OpcodeHelper.isReturnNonVoid(operation.instruction.opcode)) {
            throw IllegalStateException("Mismatched return-operation not paired with unary-operation with non-valid *RETURN opcode")
        }

        log.trace { "addReturnOperation(${operation})" }

        operations.add(
            ReturnOperationFrameValue(
                operation.instruction,
                operation.label,
                operation.type,
                value,
                operation.expected
            )
        )
    }

    /**
     * Direction is kept: the Merged edge later runs from value1 to value2, and pruning may remove
     * it again.
     */
    fun mergeValue(value1: FrameValue, value2: FrameValue) {
        log.trace { "mergeValue(${value1}, ${value2})" }

        mergedValues.put(value1, value2)
    }

    /**
     * Order matters: operations need the instruction nodes and the method node in place, the throw
     * map is only filled while control edges are recorded, and post-processing reads the Data and
     * Control edges written before it.
     */
    override fun build(): Graph<NodeEntity, EdgeEntity> {
        val watch = Stopwatch.createStarted()

        log.debug { "build()" }

        recordMethod()
        recordInstructions()
        recordValues()

        // A throw is absent from the map unless some control edge leads into it, so only such
        // throws can receive the EXIT edge.
        throwInstructionsHandled.forEach { (instruction, handled) ->
            if (!handled) {
                instruction.addThrowsEdge(SentinelLabel.EXIT_LABEL).tag(StructureTags.LABEL_SENTINEL)
            }
        }

        // For each handler, every instruction in every label of its scope gets a throws edge to
        // the first instruction of the handler's block; first() throws NoSuchElementException if
        // that block has no instructions.
        exceptionHandlers.forEach { handler ->
            val handlerInstruction = instructionsOf(handler.label).first()

            labelsOf(handler.scope).forEach { label ->
                instructionsOf(label).forEach { instruction ->
                    instruction.addThrowsEdge(handlerInstruction)
                }
            }
        }

        postprocess()

        log.debug { "build() complete -- duration: ${watch.elapsed().toMillis()}ms" }

        return graph
    }

    /**
     * A linear scan over all instructions per call, in the map's insertion order, so first() on
     * the result is the earliest added instruction of the block.
     */
    private fun instructionsOf(label: BoneLabel): Sequence<Instruction> {
        return instructions.values.asSequence()
            .filter { it.block == label }
    }

    /**
     * Runs once every edge from build exists; def-use analysis comes last and is the only step
     * that adds DefUse edges and numbered web tags.
     */
    private fun postprocess() {
        pruneSpuriousMerges()
        connectStoreAndLoadCopyOperationsLocalVariableMetadata()
        defUseAnalysis()
    }

    /**
     * Chains method to ENTRY to the first label and the last label to EXIT, tagging each label
     * with its position, then adds metadata and handler nodes with scope edges to the labels they
     * cover. Example: labels [L0, L1, L2] get index tags 0, 1 and 2 and edges ENTRY to L0 and L2
     * to EXIT.
     */
    private fun recordMethod() {
        graph.addNode(method)

        graph.addNode(SentinelLabel.ENTRY_LABEL)
        method.addControlEdge(SentinelLabel.ENTRY_LABEL).tag(StructureTags.LABEL_SENTINEL)

        labels.forEachIndexed { i, label ->
            label.tag(StructureTags.index(i))

            graph.addNode(label)

            if (i == 0) {
                SentinelLabel.ENTRY_LABEL.addControlEdge(label).tag(StructureTags.LABEL_SENTINEL)
            }
        }

        graph.addNode(SentinelLabel.EXIT_LABEL)
        labels.last().addControlEdge(SentinelLabel.EXIT_LABEL).tag(StructureTags.LABEL_SENTINEL)

        // Local Variables
        localVariableMetadata.forEach { recordLocalVariableMetadata(it) }

        // Exception Handlers
        exceptionHandlers.forEach { recordExceptionHandler(it) }
    }

    /**
     * Keeps label order while filtering by scope membership; the result is empty when the scope
     * covers none of the known labels, and then no scope edges are added.
     */
    private fun labelsOf(scope: BoneScope): Set<BoneLabel> {
        return labels
            .filterTo(mutableSetOf()) { scope.contains(it) }
    }

    /**
     * ENTRY_LABEL acts as a wildcard: at method entry the first metadata with the index matches
     * whatever its scope, which is how parameter values find their metadata.
     */
    private fun findLocalVariableMetadata(label: BoneLabel, index: Int): LocalVariableMetadata? {
        return localVariableMetadata.firstOrNull {
            it.index == index && (label == SentinelLabel.ENTRY_LABEL || it.scope.contains(label))
        }
    }

    /**
     * Null for operations without a slot. Otherwise it tries the operation's own label; failing
     * that, if the label starts an exception handler, it takes the first metadata whose index
     * equals the slot or whose scope equals the handler's scope, either condition alone being
     * enough.
     */
    private fun findLocalVariableMetadata(value: OperationFrameValue): LocalVariableMetadata? {
        return value.slot?.let {
            findLocalVariableMetadata(value.label, it)
                ?: exceptionHandlers.firstOrNull { handler -> handler.label == value.label }?.let { handler ->
                    localVariableMetadata.firstOrNull { metadata ->
                        metadata.index == it || metadata.scope == handler.scope
                    }
                }
        }
    }

    /**
     * Every label in the metadata's scope gets a scope edge tagged LOCAL, and the method contains
     * the metadata.
     */
    private fun recordLocalVariableMetadata(metadata: LocalVariableMetadata) {
        metadata.tag(StructureTags.index(metadata.index), StructureTags.scope(metadata.scope))
        graph.addNode(metadata)
        method.addContainsEdge(metadata)
        labelsOf(metadata.scope).forEach {
            metadata.addScopeEdge(it).tag(StructureTags.LOCAL)
        }
    }

    /**
     * For finally values any finally handler with the same scope matches regardless of type;
     * otherwise scope and type must both match. Throws NoSuchElementException when none does, so
     * every exception value needs its handler registered.
     */
    private fun findExceptionHandler(type: Type, scope: BoneScope, finally: Boolean): BoneExceptionHandler {
        return exceptionHandlers.first {
            it.scope == scope && (if (finally) it.finally else it.type == type)
        }
    }

    /**
     * The handler contains its own label and gets a scope edge tagged EXCEPTION to each label it
     * covers.
     */
    private fun recordExceptionHandler(handler: BoneExceptionHandler) {
        handler.tag(StructureTags.scope(handler.scope), StructureTags.label(handler.label))
        graph.addNode(handler)
        handler.addContainsEdge(handler.label)
        labelsOf(handler.scope).forEach {
            handler.addScopeEdge(it).tag(StructureTags.EXCEPTION)
        }
    }

    /**
     * All nodes go in before any edge so no edge references a missing node; normal control edges
     * precede exception ones, so a throw first marked unhandled can then be marked handled.
     */
    private fun recordInstructions() {
        instructions.values.forEach { recordInstruction(it) }

        controlEndpoints.forEach { (instruction, successor) ->
            recordControlEdge(instruction, successor)
        }

        exceptionControlEndpoints.forEach { (instruction, successor, handler) ->
            recordExceptionControlEdge(instruction, successor, handler)
        }
    }

    /**
     * Index 0 gets an edge from ENTRY; label, jump and return instructions additionally link to
     * their label, their jump target or EXIT, and other instructions get only their tags and node
     * here.
     */
    private fun recordInstruction(instruction: Instruction) {
        instruction.tag(StructureTags.index(instruction.index), StructureTags.block(instruction.block))

        graph.addNode(instruction)

        // Link the ENTRY_LABEL to the first instruction
        if (instruction.index == 0) {
            SentinelLabel.ENTRY_LABEL.addControlEdge(instruction).tag(StructureTags.LABEL_SENTINEL)
        }

        when (instruction) {
            is LabelInstruction -> instruction.addCreatesEdge(instruction.label)

            is JumpInstruction -> instruction.addControlEdge(instruction.label).tag(StructureTags.LABEL_JUMP)

            is ReturnInstruction -> instruction.addControlEdge(SentinelLabel.EXIT_LABEL).tag(StructureTags.LABEL_SENTINEL)
        }
    }

    /**
     * Order tags follow the insertion order of controlEndpoints, so the third edge added gets
     * order 2. A label instruction also marks its label as head of the successor; since when takes
     * its first matching branch, a throw reached straight from a label instruction is not entered
     * into the throw map.
     */
    private fun recordControlEdge(instruction: Instruction, successor: Instruction) {
        instruction.addControlEdge(successor)
            .tag(StructureTags.order(controlCounter++))

        when {
            instruction is LabelInstruction -> instruction.label.addControlEdge(successor).tag(StructureTags.LABEL_HEAD)

            // Track ATHROW instructions so we can apply exception links later
            successor is ThrowInstruction -> throwInstructionsHandled.putIfAbsent(successor, false)
        }
    }

    /**
     * Only throw instructions react: they get a throws edge to the handler's label and are marked
     * handled, which keeps build from linking them to EXIT.
     */
    private fun recordExceptionControlEdge(instruction: Instruction, successor: Instruction, handler: BoneExceptionHandler) {
        instructionExceptionHandlers.put(instruction, handler)

        when (instruction) {
            is ThrowInstruction -> {
                instruction.addThrowsEdge(handler.label)
                throwInstructionsHandled[instruction] = true
            }
            else -> Unit
        }
    }

    /**
     * Plain values go first so returnType is set before any return operation needs it; Merged
     * edges come last, once both endpoints exist as nodes.
     */
    private fun recordValues() {
        values.forEach { recordValue(it) }
        operations.forEach { recordOperation(it) }

        mergedValues.forEach { value1, value2 ->
            graph.addEdge(value1, value2, Merged())
        }
    }

    /**
     * Each accepted value kind is linked to its owner: parameters and the return type to the
     * method, exception values to their handler; any other kind throws IllegalStateException.
     */
    private fun recordValue(value: FrameValue) {
        when (value) {
            is ParameterFrameValue -> {
                // The index tag takes the slot, while the Parameter edge to the method and the
                // metadata lookup below use the value's index.
                value.tag(StructureTags.index(value.slot))
                graph.addNode(value)

                if (!value.instanceMethod) {
                    value.tag(StructureTags.STATIC)
                }

                graph.addEdge(value, method, Parameter().apply { tag(StructureTags.index(value.index)) })

                // If the ENTRY-label has metadata for this parameter link it to the parameter value
                findLocalVariableMetadata(SentinelLabel.ENTRY_LABEL, value.index)?.let {
                    value.addMetaEdge(it)
                }
            }

            is ReturnTypeFrameValue -> {
                graph.addNode(value)
                graph.addEdge(value, method, Returns())

                // Checked after the node and Returns edge are added, so a duplicate is already in
                // the graph when the exception is thrown.
                if (returnType != null) {
                    throw IllegalStateException("Duplicate return-type value: ${value}")
                }
                returnType = value
            }

            is ExceptionFrameValue -> {
                value.tag(StructureTags.index(value.slot), StructureTags.scope(value.scope))
                graph.addNode(value)

                // Link this value to the owning exception handler
                findExceptionHandler(value.type, value.scope, value.finally).addContainsEdge(value)
            }

            else -> throw IllegalStateException("Unhandled value: ${value}")
        }
    }

    /**
     * Data edges run from each operand value into the operation and from the operation into its
     * instruction, so later steps can walk forward from a value through operations to the
     * instructions it reaches. Produced and Consumed edges are added only when
     * includeProducedAndConsumedEdges is set at build time.
     */
    private fun recordOperation(operation: OperationFrameValue) {
        operation.tag(StructureTags.block(operation.label))

        graph.addNode(operation)

        operation.slot?.also {
            operation.tag(StructureTags.index(it))
        }

        findLocalVariableMetadata(operation)?.also {
            operation.addMetaEdge(it)
        }

        valueProducers.put(operation, instructions.getValue(operation.instruction))
        operation.values.forEach { valueConsumers.put(it, instructions.getValue(operation.instruction)) }

        val instruction = instructions.getValue(operation.instruction)

        // Unary operations of non-void *RETURN instructions are not linked to their instruction
        if (operation !is UnaryOperationFrameValue || !OpcodeHelper.isReturnNonVoid(operation.instruction.opcode)) {
            operation.addDataEdge(instruction)
        }

        // The return-type value feeds each return operation, which in turn holds the unary
        // operation as its operand, as built by addReturnOperation.
        if (operation is ReturnOperationFrameValue) {
            val value = returnType ?: throw IllegalStateException("Missing return-type value")

            value.addDataEdge(operation)
        }

        operation.values.forEachIndexed { i, value ->
            if (includeProducedAndConsumedEdges) {
                graph.addEdge(value, instruction, Consumed())
            }

            // Tag i keeps operand order: for a two-operand operation the first operand's edge is
            // tagged 0 and the second 1.
            value.addDataEdge(operation).tag(StructureTags.index(i))
        }

        if (includeProducedAndConsumedEdges) {
            graph.addEdge(instruction, operation, Produced())
        }
    }

    /**
     * A merge is kept if the instructions one value flows into can reach the other value's
     * instructions along control edges, in either direction; otherwise its Merged edge is removed.
     * Edges are collected first and removed after the loop so the edges being iterated do not
     * change.
     */
    private fun pruneSpuriousMerges() {
        log.debug { "pruneSpuriousMerges()" }

        // Create helper graph for transitive closure of data edges
        val dataEdgesGraph = GraphBuilder.directed().build<NodeEntity>()

        // Only the endpoints of each Data edge are copied into the Guava graph, which is all the
        // closure needs.
        graph.types.find(Data::class).forEach { edge ->
            dataEdgesGraph.putEdge(graph.incidentNodes(edge))
        }

        // In the closure every node reachable over data edges becomes a direct successor, so one
        // successors call yields all downstream nodes.
        val transitivelyClosedDataEdgesGraph = Graphs.transitiveClosure(dataEdgesGraph)
        val transitivelyClosedDataEdgesGraphNodes = transitivelyClosedDataEdgesGraph.nodes()

        // Instructions which a value transitively flows into
        val instructionsRelatedToValue = { value: FrameValue ->
            if (value in transitivelyClosedDataEdgesGraphNodes) {
                // Reached only for values present in the closure; Guava's successors throws
                // IllegalArgumentException for a node not in the graph.
                transitivelyClosedDataEdgesGraph.successors(value).asSequence().filterIsInstance<Instruction>()
            } else {
                emptySequence()
            }
        }

        // Create subgraph of instructions linked with control edges
        val instructionsControlGraph = graph.subgraph(instructions.values.toSet(), graph.types.find(Control::class).toSet())

        // Collect the merged-edges whose values never converge
        val edges = mutableSetOf<Merged>()

        graph.types.find(Merged::class)
            .forEach { edge ->
                InterruptHelper.maybeInterrupt()

                val endpoints = graph.incidentNodes(edge)
                // Merged edges are only added by recordValues, between frame values, so these
                // casts hold.
                val source = endpoints.nodeU() as FrameValue
                val target = endpoints.nodeV() as FrameValue

                log.trace { "prune(${source}, ${target})" }

                // These are lazy sequences, so each is evaluated again whenever it is consumed
                // below.
                val instructionsRelatedToSource = instructionsRelatedToValue(source)
                val instructionsRelatedToTarget = instructionsRelatedToValue(target)

                // Check if any control-flow paths exist which route from the target instructions to their
                // related source instructions, OR from the source instructions to their related target instructions.
                val converges = instructionsControlGraph.isReachableAStar(instructionsRelatedToTarget, instructionsRelatedToSource.toSet()) { score(it) }
                    || instructionsControlGraph.isReachableAStar(instructionsRelatedToSource, instructionsRelatedToTarget.toSet()) { score(it) }

                // Example: if the source flows only into instruction 10, the target only into
                // instruction 20, and no control path links 10 and 20 in either direction, the
                // edge is queued for removal.
                if (!converges) {
                    log.trace { "No convergence between values detected, attempting to remove edge" }

                    edges.add(edge)
                } else {
                    log.trace { "Convergence between values exists, skipping edge" }
                }
            }

        edges.forEach { graph.removeEdge(it) }
    }

    /**
     * Parameters act as definitions at method entry and get DefUse edges straight to the first
     * instruction each of their operations flows into. Each slot with both stores and loads then
     * gets reaching-definition DefUse edges, and its defines, uses and parameters are grouped into
     * numbered webs.
     */
    private fun defUseAnalysis() {
        log.debug { "defUseAnalysis()" }

        val (slotToDefines, slotToUses) = identifyDefsAndUses()

        // ParameterFrameValues are implicit definitions as they represent a slot defined by the start of the method
        val parameters = graph.types.find(ParameterFrameValue::class)

        parameters.forEach { parameter ->
            parameter.tag(DataTags.DEFINES)

            // Local list that shadows the instructions field inside this block.
            val instructions = mutableListOf<Instruction>()

            // Follows parameter to operation to instruction over Data edges, taking only the first
            // instruction found per operation.
            val operations = graph.traverseOut(Data::class, OperationFrameValue::class, parameter)

            operations.forEach { operation ->
                graph.traverseOut(Data::class, Instruction::class, operation)
                    .firstOrNull()?.also {
                        instructions.add(it)
                    }
            }

            instructions.forEach { instruction ->
                graph.addEdge(parameter, instruction, DefUse())
            }
        }

        // For each local variable determine the def-use relationships:
        //  - Build a subgraph with only ControlFlowEdge link instructions
        //  - Compute def-use chains using reaching definitions
        //  - Compute webs by finding all edges within a def-use chain having a common set of uses
        for (slot in 0 until maxLocals) {
            log.trace { "defUseAnalysis(${slot})" }

            // getValue cannot miss here because identifyDefsAndUses creates an entry, possibly
            // empty, for every slot below maxLocals.
            val defines = slotToDefines.getValue(slot)
            val uses = slotToUses.getValue(slot)

            // A slot with only stores, only loads or neither gets no DefUse edges and no web tags,
            // even if a parameter occupies it.
            if (defines.isNotEmpty() && uses.isNotEmpty()) {
                val usesToReachingDefs = computeDefUseChains(uses, defines)

                usesToReachingDefs.forEach { use, def ->
                    log.trace { "defUse(${def} -> ${use})" }

                    // The edge runs from definition to use, the reverse of the multimap's key
                    // order.
                    graph.addEdge(def, use, DefUse())
                }

                // Parameters of this slot are definitions as well
                val parameterDefines = parameters
                    .filter { it.slot == slot }
                    .toSet()

                // Sets.union returns a view, so the three sets are combined without copying.
                val defUseNodes: Set<NodeEntity> = Sets.union(uses, Sets.union(defines, parameterDefines))

                if (defUseNodes.isNotEmpty()) {
                    val webCount = computeWebs(defUseNodes)

                    log.trace { "defUseWebs(${slot}) = ${webCount}" }
                }
            }
        }
    }

    /**
     * Classifies each instruction that has a slot by opcode: load opcodes use it, store opcodes
     * define it, IINC does both, and other opcodes are ignored; DEFINES and USES tags are written
     * as a side effect. Example: ILOAD 1, ISTORE 1 and IINC 1 give uses[1] = {ILOAD, IINC} and
     * defines[1] = {ISTORE, IINC}.
     */
    private fun identifyDefsAndUses(): Pair<Map<Int, Set<Instruction>>, Map<Int, Set<Instruction>>> {
        val slotToInstructions = instructions.values.asSequence()
            .filter { it.slot != null }
            .groupBy { it.slot }

        val slotToDefines = mutableMapOf<Int, MutableSet<Instruction>>()
        val slotToUses = mutableMapOf<Int, MutableSet<Instruction>>()

        // Every slot below maxLocals gets an entry even when empty; instructions on slots at or
        // above maxLocals are never classified.
        for (slot in 0 until maxLocals) {
            val defines = slotToDefines.getOrPut(slot) { mutableSetOf() }
            val uses = slotToUses.getOrPut(slot) { mutableSetOf() }

            slotToInstructions[slot]
                ?.forEach {
                    when (it.opcode) {
                        ILOAD, LLOAD, FLOAD, DLOAD, ALOAD, IALOAD, LALOAD, FALOAD, DALOAD, AALOAD, BALOAD, CALOAD, SALOAD -> {
                            it.tag(DataTags.USES)
                            uses.add(it)
                        }
                        ISTORE, LSTORE, FSTORE, DSTORE, ASTORE, IASTORE, LASTORE, FASTORE, DASTORE, AASTORE, BASTORE, CASTORE, SASTORE -> {
                            it.tag(DataTags.DEFINES)
                            defines.add(it)
                        }

                        // IINC both reads and writes its slot
                        IINC -> {
                            it.tag(DataTags.DEFINES, DataTags.USES)
                            defines.add(it)
                            uses.add(it)
                        }
                    }
                }
        }

        return slotToDefines to slotToUses
    }

    /**
     * Works on a copy of the instruction control-flow graph: all definitions are removed, then
     * each is put back alone and the uses it reaches are recorded, so no path passes through
     * another definition of the slot. Example: straight-line ISTORE@3, ILOAD@5, ISTORE@7, ILOAD@9
     * yields ILOAD@5 to ISTORE@3 and ILOAD@9 to ISTORE@7, because with 3 restored the path to 9
     * stops where 7 was removed. The result maps each use to its reaching definitions.
     */
    private fun computeDefUseChains(uses: Set<Instruction>, defines: Set<Instruction>): Multimap<Instruction, Instruction> {
        // Pre-process the instruction subgraph such that any IINC instructions are normalized.
        // This is done by assuming the IINC instruction acts as two separate instructions where it
        // both uses and defines the variable slot.
        val instructionControlGraph = GraphBuilder.directed()
            .allowsSelfLoops(true)
            .build<NodeEntity>()

        // Copies ControlFlowEdge links between instructions from the main graph; edges to labels
        // or sentinels are dropped.
        val addSuccessors = { node: NodeEntity, graphToUpdate: GuavaMutableGraph<NodeEntity> ->
            graph.outEdges(node)
                .filter { it is ControlFlowEdge }
                .map(graph::incidentNodes)
                .filter { it.adjacentNode(node) is Instruction && instructionControlGraph.nodes().contains(it.adjacentNode(node)) }
                .forEach { graphToUpdate.putEdge(node, it.adjacentNode(node)) }
        }

        // setup the preliminary graph by adding copies of the original instruction nodes
        instructions.values.forEach { instructionControlGraph.addNode(it) }
        // create the initial copy of the control flow edges
        val nodes = instructionControlGraph.nodes()
        // All instruction nodes are added first so the contains check in addSuccessors sees every
        // instruction.
        nodes.forEach { addSuccessors(it, instructionControlGraph) }

        // Re-adds a node to a graph together with its control edges to nodes already present in that graph
        val addSuccessors2 = { node: NodeEntity, graphToUpdate: GuavaMutableGraph<NodeEntity> ->
            instructionControlGraph.successors(node)
                .filter { graphToUpdate.nodes().contains(it) }
                .forEach { graphToUpdate.putEdge(node, it) }
        }

        // Mirror of addSuccessors2: restores edges into node from nodes already in graphToUpdate,
        // taken from the full copy.
        val addPredecessors2 = { node: NodeEntity, graphToUpdate: GuavaMutableGraph<NodeEntity> ->
            instructionControlGraph.predecessors(node)
                .filter { graphToUpdate.nodes().contains(it) }
                .forEach { graphToUpdate.putEdge(it, node) }
        }

        // Puts a definition back into the trimmed graph with its incoming and outgoing edges,
        // limited to nodes currently present, so it links only to non-definition instructions.
        val addNode = { node: NodeEntity, graphToUpdate: GuavaMutableGraph<NodeEntity> ->
            graphToUpdate.addNode(node)
            addSuccessors2(node, graphToUpdate)
            addPredecessors2(node, graphToUpdate)
        }

        // Build smaller image of the relevant defines and uses so we can modify them as IINCs are processed
        val updatedDefines = defines.toMutableSet<NodeEntity>()
        val updatedUses = uses.toMutableSet<NodeEntity>()

        // Modify to split definitions and uses of IINCs
        for (instruction in defines.union(uses)) {
            // After splitting, control enters the IINC's use node and leaves from its define node
            // with no edge between them, so its read is reached by earlier definitions and its
            // write reaches later uses.
            if (instruction.instruction is IincInsnNode) {
                val (defNode, useNode) = splitIincInstruction(instruction, instructionControlGraph)
                // Removed from the full copy too, so later addNode calls never link to the unsplit
                // IINC.
                instructionControlGraph.removeNode(instruction)
                updatedDefines.add(defNode)
                updatedDefines.remove(instruction)
                updatedUses.add(useNode)
                updatedUses.remove(instruction)
            }
        }

        // Graphs.inducedSubgraph returns a separate mutable graph, so adding and removing nodes
        // below leaves instructionControlGraph intact.
        val trimmedSubgraph = Graphs.inducedSubgraph(instructionControlGraph, Sets.difference(instructionControlGraph.nodes(), updatedDefines))
        // Find the defines which have paths to use instructions of the same slot without crossing defines of the same slot
        val usesToReachingDefs = HashMultimap.create<Instruction, Instruction>()

        for (def in updatedDefines) {
            InterruptHelper.maybeInterrupt()

            addNode(def, trimmedSubgraph)

            // The uses reached from def without meeting another definition; score gives the search
            // its instruction ordering.
            val reachableFromDef = trimmedSubgraph.reachableSubsetAStar(def, updatedUses) {
                score(it)
            }

            updatedUses
                .forEach { use ->
                    val useInstruction = if (use is IincUsesNode) {
                        use.instruction
                    } else {
                        use as Instruction
                    }

                    val defInstruction = if (def is IincDefinesNode) {
                        def.instruction
                    } else {
                        def as Instruction
                    }

                    // Skip a use and define belonging to the same instruction
                    if (useInstruction.index == defInstruction.index)
                        // A use and define from the same instruction are never paired, including
                        // the two halves of one IINC even when a loop joins them.
                        return@forEach

                    if (use in reachableFromDef) {
                        usesToReachingDefs.put(useInstruction, defInstruction)
                    }
                }

            // Removed again so the next definition's search cannot pass through this one.
            trimmedSubgraph.removeNode(def)
        }

        return usesToReachingDefs
    }

    /**
     * Numbers each connected group of def and use nodes from 1 and rewrites plain DEFINES and USES
     * tags to numbered ones; it returns how many groups hold an instruction or IINC half. Example:
     * groups {ISTORE@3, ILOAD@5} and {ISTORE@7, ILOAD@9} are tagged web 1 and web 2, and 2 is
     * returned.
     */
    private fun computeWebs(defUseNodes: Set<NodeEntity>): Int {
        var web = 1

        val connectedSets = calculateIincAdjustedConnectedSets(defUseNodes)
        connectedSets
            .forEach { connectedSet ->
                var isWeb = false

                val nodeIds = mutableSetOf<Int>()

                // Group connected set together to form web:
                //  - tag def and use nodes with the web index
                connectedSet.forEach {
                    when (it) {
                        is IincDefinesNode -> {
                            isWeb = true

                            nodeIds.add(it.instruction.index)

                            it.instruction.untag(DataTags.DEFINES)
                            it.instruction.tag(DataTags.defines(web))
                        }

                        is IincUsesNode -> {
                            isWeb = true

                            nodeIds.add(it.instruction.index)

                            it.instruction.untag(DataTags.USES)
                            it.instruction.tag(DataTags.uses(web))
                        }

                        is Instruction -> {
                            isWeb = true

                            nodeIds.add(it.index)

                            // An instruction carrying both tags only has its DEFINES tag numbered;
                            // its USES tag stays as it was.
                            if (it.hasTag(DataTags.DEFINES)) {
                                it.untag(DataTags.DEFINES)
                                it.tag(DataTags.defines(web))
                            } else if (it.hasTag(DataTags.USES)) {
                                it.untag(DataTags.USES)
                                it.tag(DataTags.uses(web))
                            }
                        }

                        is ParameterFrameValue -> {
                            // A parameter is tagged with the current number but does not set
                            // isWeb, so a group holding only a parameter does not advance the
                            // count.
                            it.untag(DataTags.DEFINES)
                            it.tag(DataTags.defines(web))

                            nodeIds.add(PARAMETER_INSTRUCTION_INDEX)
                        }

                        else -> throw IllegalStateException("Expected a parameter-value, but got: ${it}")
                    }
                }

                // Only count web if it actually pertains to an instruction
                if (isWeb) {
                    log.trace { "computeWebs() = [${nodeIds.joinToString(separator = ",") { index -> "${index}" }}]" }

                    web += 1
                }
            }

        // web starts at 1 and ends one past the last number used, hence the subtraction; with no
        // groups the result is 0.
        return web - 1
    }

    /**
     * Returns the connected sets of the def-use subgraph spanned by [defUseNodes].
     *
     * Connected sets are recomputed with every IINC instruction split into a separate define node and use node,
     * since an IINC both uses and defines its slot.
     *
     * @param defUseNodes All nodes with defs / uses for this data
     */
    private fun calculateIincAdjustedConnectedSets(defUseNodes: Set<NodeEntity>): List<Set<NodeEntity>> {
        // With no DefUse edge anywhere in the graph, every node is its own group.
        if (graph.types.find(DefUse::class).none()) {
            return defUseNodes.map { setOf(it) }
        }

        val defUseSubgraph = graph.subgraph(defUseNodes, graph.types.find(DefUse::class).toSet())

        // Perform connectivity inspection to find all connected-sets matching the current def-use connections
        val inspector = ConnectivityInspector(defUseSubgraph.jgrapht)
        // ConnectivityInspector treats the directed graph as undirected, so a definition, every
        // use it reaches and any other definitions sharing those uses fall into one group.
        val connectedSets = inspector.connectedSets()

        if (log.isTraceEnabled) {
            log.trace { "computeWebs(connectedSets) = ${connectedSets.size}" }
            for (set in connectedSets) {
                val connectedSetIndices = set.map { (if (it is Instruction) it.index else -1) }

                log.trace { "computeWebs(connectedSet) = [${connectedSetIndices.joinToString(",", "{", "}") { instructionIndex -> "${instructionIndex}" }}]" }
            }
        }

        // Only unsplit IINC instructions in this slot's nodes are counted; zero means the groups
        // above are final.
        val numberOfIincNodes = defUseNodes.count { it is Instruction && it.instruction is IincInsnNode }

        // If no-IINCs involved there is no need to undergo the rest of the steps
        if (numberOfIincNodes == 0) {
            return connectedSets
        }

        // Connected sets, each replaced by its IINC-adjusted connected sets
        val connectedSetsWithOverlaps = connectedSets.toMutableList()

        // Example: ISTORE@2 to IINC@4 and IINC@4 to ILOAD@6 form one group; after splitting, the
        // IINC's use half stays with ISTORE@2 and its define half with ILOAD@6, giving two groups.
        connectedSets.forEach { connectedSet ->
            val iincAdjustedSubgraph = MutableGraph.create<NodeEntity, EdgeEntity> {
                directed = true
                allowParallelEdges = true
                allowSelfLoops = true
            }

            // Build subgraph for the connected set
            connectedSet.forEach { iincAdjustedSubgraph.addNode(it) }

            // The same edge objects are copied, keeping only those with both ends inside this
            // group.
            defUseSubgraph.edges()
                .forEach {
                    val endpoints = defUseSubgraph.incidentNodes(it)

                    // copy all DefUse edges from the original graph that are included in the connected set.
                    // This is to not modify the defUseSubgraph that will still be used for the rest of the loop.
                    if (iincAdjustedSubgraph.containsNodes(endpoints))
                        iincAdjustedSubgraph.addEdge(endpoints, it)
                }

            connectedSet
                .forEach {
                    if (it is Instruction && it.instruction is IincInsnNode) {
                        splitIincInstruction(it, iincAdjustedSubgraph)

                        iincAdjustedSubgraph.removeNode(it)
                    }
                }

            // Recompute the connected sets now that the IINCs are split
            val localConnectedSets = ConnectivityInspector(iincAdjustedSubgraph.jgrapht).connectedSets()

            // Replace the original connected set by the recomputed ones
            connectedSetsWithOverlaps.remove(connectedSet)

            // remove drops the first equal set, which is this group since the inspector's groups
            // are disjoint.
            connectedSetsWithOverlaps.addAll(localConnectedSets)
        }

        if (log.isTraceEnabled) {
            log.trace { "\tcomputeWebsIinc(connectedSets) = ${connectedSetsWithOverlaps.size} " }
            for (set in connectedSetsWithOverlaps) {
                val connectedSetIndices = set.map { node ->
                    when (node) {
                        is Instruction -> node.index
                        is IincDefinesNode -> node.instruction.index
                        is IincUsesNode -> node.instruction.index
                        else -> -1
                    }
                }

                log.trace { "\tcomputeWebs(connectedSet) = [${connectedSetIndices.joinToString(separator = ",", prefix = "{", postfix = "}")}]" }
            }
        }

        return connectedSetsWithOverlaps
    }

    /**
     * Replaces the IINC in a plain Guava graph by a define node that takes its outgoing edges and
     * a use node that takes its incoming edges, returning both. The old neighbours are gathered
     * first and their edges removed after the loops because successors and predecessors are views
     * of the graph; the caller removes the IINC node itself.
     */
    private fun splitIincInstruction(
        iincInstruction: Instruction,
        iincAdjustedSubgraph: GuavaMutableGraph<NodeEntity>,
    ): Pair<IincDefinesNode, IincUsesNode> {
        val successorEdgesToRemove = mutableSetOf<NodeEntity>()
        val predecessorEdgesToRemove = mutableSetOf<NodeEntity>()
        // Split current IINC defs
        val defNode = IincDefinesNode(iincInstruction)
        iincAdjustedSubgraph.addNode(defNode)
        iincAdjustedSubgraph.successors(iincInstruction)
            .forEach {
                successorEdgesToRemove.add(it)
                iincAdjustedSubgraph.putEdge(defNode, it)
            }

        // Split current IINC uses
        val useNode = IincUsesNode(iincInstruction)
        iincAdjustedSubgraph.addNode(useNode)
        iincAdjustedSubgraph.predecessors(iincInstruction)
            .forEach {
                predecessorEdgesToRemove.add(it)
                iincAdjustedSubgraph.putEdge(it, useNode)
            }

        successorEdgesToRemove.forEach { iincAdjustedSubgraph.removeEdge(iincInstruction, it) }
        predecessorEdgesToRemove.forEach { iincAdjustedSubgraph.removeEdge(it, iincInstruction) }
        return defNode to useNode
    }

    /**
     * Same split on an edge-carrying graph: each outgoing edge is redrawn from the define node and
     * each incoming one into the use node as new DefUse edges, then the originals are removed; the
     * caller removes the IINC node afterwards.
     */
    private fun splitIincInstruction(
        iincInstruction: Instruction,
        iincAdjustedSubgraph: MutableGraph<NodeEntity, EdgeEntity>,
    ) {
        val edgesToRemove = mutableSetOf<EdgeEntity>()
        // Split current IINC defs
        val defNode = IincDefinesNode(iincInstruction)
        iincAdjustedSubgraph.addNode(defNode)
        iincAdjustedSubgraph.outEdges(iincInstruction)
            .forEach {
                edgesToRemove.add(it)
                val target = iincAdjustedSubgraph.incidentNodes(it).target()
                iincAdjustedSubgraph.addEdge(defNode, target, DefUse())
            }

        // Split current IINC uses
        val useNode = IincUsesNode(iincInstruction)
        iincAdjustedSubgraph.addNode(useNode)
        iincAdjustedSubgraph.inEdges(iincInstruction)
            .forEach {
                edgesToRemove.add(it)
                val source = iincAdjustedSubgraph.incidentNodes(it).source()
                iincAdjustedSubgraph.addEdge(source, useNode, DefUse())
            }
        edgesToRemove.forEach { iincAdjustedSubgraph.removeEdge(it) }
    }

    /**
     * For each local variable, finds the load copies already attached to it by Meta edges, then
     * the store copy feeding each load over a Data edge, and attaches those stores to the same
     * metadata. Stores are collected before any edge is added, so the new Meta edges do not affect
     * the traversal.
     */
    private fun connectStoreAndLoadCopyOperationsLocalVariableMetadata() {
        log.debug { "connectStoreAndLoadCopyOperationsLocalVariableMetadata()" }

        localVariableMetadata.forEach { metadata ->
            val loads = graph.traverseIn(Meta::class, CopyOperationFrameValue::class, metadata)
                .filter { it.isLoadCopy }

            val stores = mutableListOf<CopyOperationFrameValue>()

            loads.forEach { load ->
                graph.traverseIn(Data::class, CopyOperationFrameValue::class, load)
                    .firstOrNull { it.isStoreFor(load) }
                    ?.also { stores.add(it) }
            }

            stores.forEach { it.addMetaEdge(metadata) }
        }
    }

    /**
     * Attempt to score a node for relative position against another node.
     *
     * Uses the following table for scoring:
     *
     * - [SentinelLabel.ENTRY_LABEL] has a score of 0
     * - [SentinelLabel.EXIT_LABEL] has a score of [Int.MAX_VALUE]
     * - [Instruction] scores its index plus one
     * - Otherwise, all other nodes have a score of -1 indicating that they can not be ordered
     *
     * @see [isReachableAStar]
     */
    private fun score(node: NodeEntity): Int {
        // Serves as the ordering hint for every A* reachability check in this class.
        return when {
            // Instruction indices are starting at zero
            node is Instruction -> node.index + 1

            // ENTRY LABEL always comes first
            node == SentinelLabel.ENTRY_LABEL -> 0

            // EXIT LABEL always comes last
            node == SentinelLabel.EXIT_LABEL -> Int.MAX_VALUE

            // Unknown
            else -> -1
        }
    }

    /**
     * Graph node for the write half of a split IINC, pointing back at the original instruction so
     * webs can tag it; LABEL matches the annotation's label.
     */
    @Node(labels = ["IincDefines"])
    private class IincDefinesNode(var instruction: Instruction) : TaggableNode() {
        companion object {
            const val LABEL = "IincDefines"
        }
    }

    /**
     * Graph node for the read half of a split IINC, pointing back at the original instruction;
     * LABEL matches the annotation's label.
     */
    @Node(labels = ["IincUses"])
    private class IincUsesNode(var instruction: Instruction) : TaggableNode() {
        companion object {
            const val LABEL = "IincUses"
        }
    }
}
