/*
 * Gives a read-only view over one method's instruction graph. Every property runs a fresh
 * type-index lookup through graph.types, so nothing is cached and each call reflects the graph as
 * it is at that moment. The single() lookups require exactly one BoneMethod node and exactly one
 * ReturnTypeFrameValue node. prototype creates the empty graph, with its schema, that the builder
 * fills. The CopyOperationFrameValue extensions pair an xSTORE with an xLOAD by their local slot.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.BasicDiagnosticHelper
import com.telralix.cat.bomxray.bone.BoneExceptionHandler
import com.telralix.cat.bomxray.bone.BoneMethod
import com.telralix.cat.bomxray.bone.LocalVariableMetadata
import com.telralix.cat.bomxray.bone.Parameter
import com.telralix.cat.bomxray.bone.Returns
import com.telralix.cat.bomxray.bone.graph.Consumed
import com.telralix.cat.bomxray.bone.graph.Contains
import com.telralix.cat.bomxray.bone.graph.Control
import com.telralix.cat.bomxray.bone.graph.Creates
import com.telralix.cat.bomxray.bone.graph.Data
import com.telralix.cat.bomxray.bone.graph.DefUse
import com.telralix.cat.bomxray.bone.graph.Merged
import com.telralix.cat.bomxray.bone.graph.Meta
import com.telralix.cat.bomxray.bone.graph.Produced
import com.telralix.cat.bomxray.bone.graph.Scope
import com.telralix.cat.bomxray.bone.graph.Throws
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.label.SentinelLabel
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.index.TypeIndex
import com.telralix.cat.bomxray.graph.index.types
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.schema.Schema
import com.telralix.cat.bomxray.graph.traverseOut
import org.objectweb.asm.Opcodes
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.VarInsnNode

/**
 * Read view of an instruction graph, as [InstructionGraphBuilder] builds it for one method.
 */
class Instructions(val graph: Graph<NodeEntity, EdgeEntity>) {
    /**
     * single() throws when the graph has no BoneMethod node or more than one.
     */
    val method: BoneMethod
        get() = graph.types.find(BoneMethod::class).single()

    /**
     * The labels of the code, sentinels left out, in index order.
     */
    val labels: List<BoneLabel>
        get() = graph.types.find(BoneLabel::class).filter { it !is SentinelLabel }.sortedBy { it.index }.toList()

    /**
     * The values are found as FrameValue nodes but are typed only as NodeEntity.
     */
    val values: Sequence<NodeEntity>
        get() = graph.types.find(FrameValue::class)

    /**
     * This sequence has no set order and is evaluated again on every use.
     */
    val data: Sequence<EdgeEntity>
        get() = graph.types.find(Data::class)

    /**
     * The list is sorted by each value's index, so its order does not depend on the order the
     * nodes were added to the graph.
     */
    val parameters: List<ParameterFrameValue>
        get() = graph.types.find(ParameterFrameValue::class).sortedBy { it.index }.toList()

    /**
     * The return-type value; it is there for void methods too.
     */
    val returns: ReturnTypeFrameValue
        get() = graph.types.find(ReturnTypeFrameValue::class).single()

    /**
     * The sequence is unordered and lazily re-queried on each use.
     */
    val localVariables: Sequence<LocalVariableMetadata>
        get() = graph.types.find(LocalVariableMetadata::class)

    val exceptionHandlers: Sequence<BoneExceptionHandler>
        get() = graph.types.find(BoneExceptionHandler::class)

    /**
     * The instructions of the block of the [label], in index order.
     */
    fun instructionsOf(label: BoneLabel): List<Instruction> =
        graph.types.find(Instruction::class).filter { it.block == label }.sortedBy { it.index }.toList()

    /**
     * For example, "[4] ILOAD 1". Labels in the text print in ASM's own form, not under resolver
     * names.
     */
    fun describe(instruction: Instruction): String =
        "[${instruction.index}] ${BasicDiagnosticHelper.describe(instruction.instruction)}"

    /**
     * The values joined to the [value] by Merged edges, either way and transitively, with the value itself; empty when
     * it has no Merged edge.
     */
    fun mergedConvergesWith(value: FrameValue): Set<FrameValue> {
        // Runs a breadth-first search. Set.add returns false for a value already seen, so each
        // value is queued at most once, and cycles or self-loop Merged edges still end. For
        // example, with a–b and b–c merged, a gives {a, b, c} with a first.
        val merged = linkedSetOf(value)
        val queue = ArrayDeque(merged)
        while (queue.isNotEmpty()) {
            val current = queue.removeFirst()
            // incidentEdges returns both incoming and outgoing edges, which is what lets Merged
            // edges be followed either way; adjacentNode returns the other end of the edge.
            graph.incidentEdges(current)
                .filterIsInstance<Merged>()
                .map { graph.incidentNodes(it).adjacentNode(current) as FrameValue }
                .filter { merged.add(it) }
                .forEach { queue.addLast(it) }
        }
        // The set holds only the value itself when no Merged edge joins it to another value, and
        // that case returns empty.
        return if (merged.size > 1) merged else emptySet()
    }

    /**
     * The block the [value] is produced in: that of its operation, the handler of an exception, else the first block.
     */
    fun labelOf(value: FrameValue): BoneLabel = when (value) {
        is OperationFrameValue -> value.label
        is ExceptionFrameValue -> value.handler
        else -> labels.first()
    }

    fun localVariableMetadataOf(value: FrameValue): LocalVariableMetadata? =
        graph.traverseOut(Meta::class, LocalVariableMetadata::class, value).firstOrNull()

    /**
     * The handler that catches what the (throw) [instruction] throws; null when it leaves the method.
     */
    fun exceptionHandlerOf(instruction: AbstractInsnNode): BoneExceptionHandler? {
        // Nodes are matched by identity, so the node must wrap this very AbstractInsnNode object.
        // first throws when no node does.
        val node = graph.types.find(Instruction::class).first { it.instruction === instruction }
        // These are the labels that the instruction's Throws edges lead to.
        val targets = graph.traverseOut(Throws::class, BoneLabel::class, node).toSet()
        // Sentinel labels are skipped, so a throw whose only target is a sentinel gives null. When
        // several handlers match, the first one in the sequence is used.
        return exceptionHandlers.firstOrNull { it.label in targets && it.label !is SentinelLabel }
    }

    companion object {
        /**
         * The graph is directed. Self-loops and parallel edges are allowed, so two nodes can be
         * joined by more than one edge, including edges of the same kind.
         */
        fun prototype(): MutableGraph<NodeEntity, EdgeEntity> =
            MutableGraph.create<NodeEntity, EdgeEntity> {
                directed = true
                allowSelfLoops = true
                allowParallelEdges = true
                // Only these node and edge classes are admitted to the graph.
                schema = Schema.create {
                    listOf(BoneMethod::class, BoneLabel::class, Instruction::class, FrameValue::class,
                        LocalVariableMetadata::class, BoneExceptionHandler::class).forEach { node(it) }
                    listOf(Control::class, Throws::class, Creates::class, Contains::class, Scope::class, Meta::class,
                        Data::class, Merged::class, DefUse::class, Parameter::class, Returns::class, Consumed::class,
                        Produced::class).forEach { edge(it) }
                }
                // The TypeIndex is the index that graph.types reads in the properties above.
                types = TypeIndex()
            }
    }
}

/**
 * True for the copy of an xLOAD instruction.
 */
val CopyOperationFrameValue.isLoadCopy: Boolean
    get() = instruction.opcode in Opcodes.ILOAD..Opcodes.ALOAD

/**
 * True when this is the copy of an xSTORE that writes the local slot the [load] copy reads.
 */
fun CopyOperationFrameValue.isStoreFor(load: CopyOperationFrameValue): Boolean =
    instruction.opcode in Opcodes.ISTORE..Opcodes.ASTORE && load.isLoadCopy &&
        (instruction as VarInsnNode).`var` == (load.instruction as VarInsnNode).`var`
