/*
 * Wraps another ASM Interpreter and forwards each of its callbacks to it, logging at the
 * configured Level what the callback received and what value came back. The ASM analysis framework
 * calls these methods while it computes frames, so the log follows value creation, instruction
 * evaluation and merging in the order the analyzer asks for them. The wrapper keeps no state
 * beyond its four collaborators and passes arguments and results through unchanged, so swapping it
 * in or out leaves analysis output the same.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.DiagnosticHelper
import com.telralix.cat.bomxray.common.log.Level
import org.objectweb.asm.Opcodes
import org.objectweb.asm.Type
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.TryCatchBlockNode
import org.objectweb.asm.tree.analysis.Frame
import org.objectweb.asm.tree.analysis.Interpreter
import org.objectweb.asm.tree.analysis.Value
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * T is the delegate's value type; Opcodes.ASM9 is the API version handed to the Interpreter base
 * constructor, and the delegate, logger and level are fixed for the wrapper's lifetime.
 */
class LoggingInterpreter<T : Value>
  constructor(
          private val diagnosticHelper: DiagnosticHelper,
          private val delegate: Interpreter<T>,
          private val logger: Logger,
          private val level: Level,
  ) : Interpreter<T>(Opcodes.ASM9) {

    /**
     * Secondary constructor that logs through a logger named after LoggingInterpreter itself, for
     * callers with no logger of their own.
     */
    constructor(
            diagnosticHelper: DiagnosticHelper,
            delegate: Interpreter<T>,
            level: Level,
    ) : this(
            diagnosticHelper,
            delegate,
            LoggerFactory.getLogger(LoggingInterpreter::class.java),
            level
    )

    override fun newValue(type: Type): T {
      level.log(logger, "Create value: type={}", type)
      // The delegate's value is logged inside also, so the same object is returned without being
      // copied or replaced.
      return delegate.newValue(type).also { level.log(logger, "New value: {}", it) }
    }

    override fun newParameterValue(
            instanceMethod: Boolean,
            local: Int,
            type: Type
    ): T {
      level.log(
              logger,
              "Create parameter value: instance-method={}, index={}, type={}",
              instanceMethod,
              local,
              type
      )
      return delegate.newParameterValue(instanceMethod, local, type)
              .also { level.log(logger, "Parameter value: {}", it) }
    }

    /**
     * The result type is nullable: whatever the delegate gives back, null included, is logged and
     * returned as is.
     */
    override fun newReturnTypeValue(type: Type): T? {
      level.log(logger, "Create return-type value: {}", type)
      return delegate.newReturnTypeValue(type)
              .also { level.log(logger, "Return-type value: {}", it) }
    }

    /**
     * The index is the local-variable slot the analyzer is filling, logged so empty slots can be
     * matched to their positions.
     */
    override fun newEmptyValue(local: Int): T {
      level.log(logger, "Create empty value: index={}", local)
      return delegate.newEmptyValue(local).also { level.log(logger, "Empty value: {}", it) }
    }

    override fun newExceptionValue(
            tryCatchBlockNode: TryCatchBlockNode,
            handlerFrame: Frame<T>,
            exceptionType: Type
    ): T {
      // Only the exception type is logged; the try-catch node and handler frame go straight to the
      // delegate.
      level.log(logger, "Create exception value: {}", exceptionType)
      return delegate.newExceptionValue(tryCatchBlockNode, handlerFrame, exceptionType)
              .also { level.log(logger, "Exception value: {}", it) }
    }

    override fun newOperation(instruction: AbstractInsnNode): T {
      // describe is evaluated as an argument before log runs, so this isEnabled check skips that
      // work when the level is off; the result log after delegating needs no such check.
      if (level.isEnabled(logger)) {
        level.log(logger, "Process no-arg instruction: {}", diagnosticHelper.describe(instruction))
      }
      return delegate.newOperation(instruction)
              .also { level.log(logger, "No-arg value: {}", it) }
    }

    /**
     * Same guarded pattern: the instruction text and the incoming value are logged first, then
     * whatever value the delegate returns.
     */
    override fun copyOperation(instruction: AbstractInsnNode, value: T): T {
      if (level.isEnabled(logger)) {
        level.log(logger, "Process copy instruction: {} {}", diagnosticHelper.describe(instruction), value)
      }
      return delegate.copyOperation(instruction, value)
              .also { level.log(logger, "Copy value: {}", it) }
    }

    /**
     * A null result from the delegate is passed through unchanged and logged as null.
     */
    override fun unaryOperation(instruction: AbstractInsnNode, value: T): T? {
      if (level.isEnabled(logger)) {
        level.log(logger, "Process unary instruction: {} {}", diagnosticHelper.describe(instruction), value)
      }
      return delegate.unaryOperation(instruction, value)
              .also { level.log(logger, "Unary value: {}", it) }
    }

    override fun binaryOperation(
            instruction: AbstractInsnNode,
            value1: T,
            value2: T
    ): T? {
      if (level.isEnabled(logger)) {
        level.log(
                logger,
                "Process binary instruction: {} {}, {}",
                diagnosticHelper.describe(instruction),
                value1,
                value2
        )
      }
      return delegate.binaryOperation(instruction, value1, value2)
              .also { level.log(logger, "Binary value: {}", it) }
    }

    override fun ternaryOperation(
            instruction: AbstractInsnNode,
            value1: T,
            value2: T,
            value3: T
    ): T? {
      if (level.isEnabled(logger)) {
        level.log(
                logger,
                "Process ternary instruction: {} {}, {}, {}",
                diagnosticHelper.describe(instruction),
                value1,
                value2,
                value3
        )
      }
      return delegate.ternaryOperation(instruction, value1, value2, value3)
              .also { level.log(logger, "Ternary value: {}", it) }
    }

    /**
     * joinToString flattens the operands into one argument, for example three values become "a, b,
     * c", and like describe it runs only inside the guard.
     */
    override fun naryOperation(instruction: AbstractInsnNode, values: List<T>): T? {
      if (level.isEnabled(logger)) {
        level.log(
                logger,
                "Process nary instruction: {} {}",
                diagnosticHelper.describe(instruction),
                values.joinToString()
        )
      }
      return delegate.naryOperation(instruction, values)
              .also { level.log(logger, "Nary value: {}", it) }
    }

    /**
     * Nothing is returned here, so only the inputs are logged, before delegating.
     */
    override fun returnOperation(instruction: AbstractInsnNode, value: T, expected: T) {
      if (level.isEnabled(logger)) {
        level.log(
                logger,
                "Process return instruction: {} {} expected {}",
                diagnosticHelper.describe(instruction),
                value,
                expected
        )
      }
      delegate.returnOperation(instruction, value, expected)
    }

    /**
     * Logged only after delegating, so one line shows both inputs alongside the merged value.
     */
    override fun merge(value1: T, value2: T): T {
      return delegate.merge(value1, value2).also {
        level.log(logger, "Merge: {} with {} -> {}", value1, value2, it)
      }
    }
  }
