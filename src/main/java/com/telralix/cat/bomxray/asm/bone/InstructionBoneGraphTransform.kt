/*
 * Turns the instruction graph of one method into a bone graph. apply wraps the source in an
 * Instructions view, then resolves frame values into bone values, then declares the method, its
 * parameters, locals, return type and handlers, and finally walks each label's instructions to
 * emit labels, locations and goto or void return statements. All output builds up in one
 * BoneGraphBuilder, shared with the value resolver, whose build() result is returned. Because
 * apply keeps its state in lateinit fields, an instance handles exactly one graph.
 */
package com.telralix.cat.bomxray.asm.bone

import com.google.common.base.Stopwatch
import com.telralix.cat.bomxray.asm.DiagnosticHelper
import com.telralix.cat.bomxray.asm.instruction.FrameInstruction
import com.telralix.cat.bomxray.asm.instruction.FrameValue
import com.telralix.cat.bomxray.asm.instruction.Instruction
import com.telralix.cat.bomxray.asm.instruction.Instructions
import com.telralix.cat.bomxray.asm.instruction.JumpInstruction
import com.telralix.cat.bomxray.asm.instruction.LabelInstruction
import com.telralix.cat.bomxray.asm.instruction.LocationInstruction
import com.telralix.cat.bomxray.asm.skeleton.MemberHandleFactory
import com.telralix.cat.bomxray.asm.skeleton.TypeFactory
import com.telralix.cat.bomxray.bone.graph.BoneGraphBuilder
import com.telralix.cat.bomxray.bone.variable.BoneVariable
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.extract
import com.telralix.cat.bomxray.graph.jgrapht
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResolver
import mu.KotlinLogging
import org.jgrapht.traverse.TopologicalOrderIterator
import org.objectweb.asm.Opcodes.GOTO
import org.objectweb.asm.Opcodes.RETURN
import java.util.function.Function

/**
 * With the default argument each instance gets its own BoneGraphBuilder, which is never reset, so
 * the single-shot rule also keeps one method's output from mixing into the next.
 */
class InstructionBoneGraphTransform(
  private val diagnosticHelper: DiagnosticHelper,
  private val typeFactory: TypeFactory,
  private val typeCompatibilityResolver: TypeCompatibilityResolver,
  private val variableManager: BoneVariableManager,
  private val constantManager: BoneConstantManager,
  private val memberHandleFactory: MemberHandleFactory,
  private val expressionFactory: BoneExpressionFactory,
  private val statementFactory: BoneStatementFactory,
  private val invokeDynamicHandler: InvokeDynamicHandler,
  private val graphBuilder: BoneGraphBuilder = BoneGraphBuilder()
): Function<Graph<NodeEntity, EdgeEntity>, Graph<NodeEntity, EdgeEntity>> {
  companion object {
    private val log = KotlinLogging.logger { }
  }
  /**
   * Whether this field is initialized is what apply checks to refuse a second call.
   */
  private lateinit var instructions: Instructions

  private lateinit var valueResolver: InstructionBoneValueResolver

  override fun apply(source: Graph<NodeEntity, EdgeEntity>): Graph<NodeEntity, EdgeEntity> {
    // A second call fails here with IllegalStateException before any state is touched.
    check(!this::instructions.isInitialized) { "${this::class.java.name} is single-shot and must not be reused"}

    val stopwatch = Stopwatch.createStarted()
    log.debug { "Transforming" }

    this.instructions = Instructions(source)

    // The resolver shares this Instructions view and the same graphBuilder, so values it adds land
    // in the graph this method builds.
    this.valueResolver = InstructionBoneValueResolver(
      diagnosticHelper,
      typeFactory,
      typeCompatibilityResolver,
      variableManager,
      constantManager,
      memberHandleFactory,
      expressionFactory,
      statementFactory,
      invokeDynamicHandler,
      instructions,
      graphBuilder
    )

    // values
    resolveValues()

    // method
    declareMethod()

    // code
    instructions.labels
      .flatMap { instructions.instructionsOf(it) }
      .forEach { processInstruction(it) }

    // done
    val result = graphBuilder.build()
    log.debug { "Transformation complete; $stopwatch" }
    return result
  }

  private fun resolveValues() {
    val stopwatch = Stopwatch.createStarted()
    log.debug { "Resolving values" }

    // If we have data edges, track them
    val sourceNodes = if (instructions.data.any()) {
      // sub graph of value nodes
      val tempGraph = extract(instructions.graph, instructions.values, instructions.data)

      // values _may_ flow upwards to other value nodes
      if (tempGraph.edgeCount != 0) {
        // Topological order over the value subgraph means a value is resolved only after the
        // values it depends on. That only holds if the data edges form no cycle, because
        // TopologicalOrderIterator rejects cyclic graphs. Of the values ready, the one made first by
        // the analysis goes first, so the statements of a block keep the order of its instructions.
        val order = instructions.values.withIndex().associate { (index, value) -> value to index }
        // Ties among ready values use their position in instructions.values: if values at indices
        // 0 and 2 both have no unresolved inputs, index 0 comes out first.
        TopologicalOrderIterator(tempGraph.jgrapht, compareBy<NodeEntity> { order.getValue(it) }).asSequence()
      } else {
        // no data edges
        instructions.values
      }
    } else {
      instructions.values
    }

    sourceNodes.forEach { node ->
      log.trace { "Resolve: $node" }

      // Every node here is cast to FrameValue, so a value node of another type throws
      // ClassCastException. A null result adds nothing to the builder.
      val value = valueResolver.resolveOrNull(node as FrameValue)
      if (value != null) {
        log.trace { "Add value: $value" }
        graphBuilder.maybeAddValue(value)
      }
    }

    log.debug { "Resolved values; $stopwatch" }
  }

  private fun declareMethod() {
    graphBuilder.addMethod(instructions.method)

    instructions.localVariables.forEach { local ->
      graphBuilder.addLocalVariableMetadata(local)
    }

    instructions.parameters.forEach { param ->
      val variable = param.get()
      // Fails with IllegalStateException if a parameter's value is not a BoneVariable.
      check(variable is BoneVariable)
      graphBuilder.addParameter(param.index, variable)
    }

    // If no return type is present, no return type is added.
    instructions.returns.getOrNull()?.let { returnType ->
      graphBuilder.addReturnType(returnType)
    }

    instructions.exceptionHandlers.forEach { handler ->
      graphBuilder.addExceptionHandler(handler)
    }
  }

  private fun processInstruction(insn: Instruction) {
    log.trace { "Instruction: ${instructions.describe(insn)}" }
    // Only labels, locations, GOTO jumps and the RETURN opcode add anything here. Frames and every
    // other opcode add no statement in this pass.
    when (insn) {
      is LabelInstruction -> {
        graphBuilder.addLabel(insn.label)
      }

      is LocationInstruction -> {
        graphBuilder.addLocation(insn.block, insn.location)
      }

      is FrameInstruction -> {
        // frames produce no statements
      }

      else -> {
        when (insn.opcode) {
          // jump
          GOTO -> {
            // A GOTO that is not a JumpInstruction is skipped, since the statement needs its
            // target label.
            if (insn is JumpInstruction) {
              graphBuilder.addStatement(insn.block, statementFactory.gotoStatement(insn.label))
            }
          }

          // RETURN is the opcode for a return with no value. Value returns such as IRETURN do not
          // match this branch.
          RETURN -> {
            graphBuilder.addStatement(insn.block, statementFactory.returnStatement())
          }
        }
      }
    }
  }


}
