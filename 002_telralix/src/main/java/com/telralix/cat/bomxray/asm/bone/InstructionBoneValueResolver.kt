/*
 * Translates the abstract values produced by bytecode frame analysis into bone values, and builds
 * the bone graph as it goes. resolveOrNull is the entry point. It returns whatever is already
 * attached to a frame value; otherwise it dispatches on the frame value's kind to a resolve
 * method, passes the result through merge, and attaches it. The resolve methods switch on the ASM
 * opcode and pull operand values with get(). They either return a value, or add a statement to the
 * operation's block and return null when the instruction leaves nothing usable. Expressions are
 * assigned to temporaries. Frame values that converge share one temporary kept in mergedVariables,
 * so every member of a merge group must be resolved through the same instance.
 */
package com.telralix.cat.bomxray.asm.bone

import com.telralix.cat.bomxray.asm.DiagnosticHelper
import com.telralix.cat.bomxray.asm.instruction.BinaryOperationFrameValue
import com.telralix.cat.bomxray.asm.instruction.CopyOperationFrameValue
import com.telralix.cat.bomxray.asm.instruction.ExceptionFrameValue
import com.telralix.cat.bomxray.asm.instruction.FrameValue
import com.telralix.cat.bomxray.asm.instruction.Instructions
import com.telralix.cat.bomxray.asm.instruction.NaryOperationFrameValue
import com.telralix.cat.bomxray.asm.instruction.NewOperationFrameValue
import com.telralix.cat.bomxray.asm.instruction.OpcodeHelper
import com.telralix.cat.bomxray.asm.instruction.OperationKind
import com.telralix.cat.bomxray.asm.instruction.ParameterFrameValue
import com.telralix.cat.bomxray.asm.instruction.ReturnOperationFrameValue
import com.telralix.cat.bomxray.asm.instruction.ReturnTypeFrameValue
import com.telralix.cat.bomxray.asm.instruction.TernaryOperationFrameValue
import com.telralix.cat.bomxray.asm.instruction.UnaryOperationFrameValue
import com.telralix.cat.bomxray.asm.skeleton.MemberHandleFactory
import com.telralix.cat.bomxray.asm.skeleton.TypeFactory
import com.telralix.cat.bomxray.bone.expression.BoneExpression
import com.telralix.cat.bomxray.bone.expression.StandardInvokeExpression
import com.telralix.cat.bomxray.bone.graph.BoneGraphBuilder
import com.telralix.cat.bomxray.bone.graph.DataTags
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.value.BoneValue
import com.telralix.cat.bomxray.bone.value.ExceptionValue
import com.telralix.cat.bomxray.bone.value.NullValue
import com.telralix.cat.bomxray.bone.value.ReferenceValue
import com.telralix.cat.bomxray.bone.variable.BoneVariable
import com.telralix.cat.bomxray.bone.variable.TemporaryVariable
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.IncompatibleTypesException
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityReason
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResolver
import com.telralix.cat.bomxray.skeleton.type.TypeTags
import com.telralix.cat.bomxray.skeleton.type.java.JavaArrayType
import com.telralix.cat.bomxray.skeleton.type.java.JavaBooleanType
import com.telralix.cat.bomxray.skeleton.type.java.JavaIntType
import com.telralix.cat.bomxray.skeleton.type.java.JavaVoidType

import mu.KotlinLogging

import org.objectweb.asm.ConstantDynamic
import org.objectweb.asm.Handle
import org.objectweb.asm.Opcodes.*
import org.objectweb.asm.tree.FieldInsnNode
import org.objectweb.asm.tree.IincInsnNode
import org.objectweb.asm.tree.IntInsnNode
import org.objectweb.asm.tree.JumpInsnNode
import org.objectweb.asm.tree.LdcInsnNode
import org.objectweb.asm.tree.LookupSwitchInsnNode
import org.objectweb.asm.tree.MethodInsnNode
import org.objectweb.asm.tree.MultiANewArrayInsnNode
import org.objectweb.asm.tree.TableSwitchInsnNode
import org.objectweb.asm.tree.TypeInsnNode
import org.objectweb.asm.tree.VarInsnNode

/**
 * Apart from mergedVariables, every collaborator is injected. graphBuilder receives every variable
 * and statement created while resolving, in the order resolution happens.
 */
class InstructionBoneValueResolver(
    private val diagnosticHelper: DiagnosticHelper,
    private val typeFactory: TypeFactory,
    private val typeCompatibilityResolver: TypeCompatibilityResolver,

    private val variableManager: BoneVariableManager,
    private val constantManager: BoneConstantManager,

    private val memberHandleFactory: MemberHandleFactory,

    private val expressionFactory: BoneExpressionFactory,

    private val statementFactory: BoneStatementFactory,

    private val invokeDynamicHandler: InvokeDynamicHandler,

    private val instructions: Instructions,

    private val graphBuilder: BoneGraphBuilder,
) {

    /**
     * Maps each frame value of a merge group to the one temporary created for that group. It
     * persists across resolveOrNull calls, so group members resolved later find the variable
     * created by the first member and only add their own assignment.
     */
    private val mergedVariables: MutableMap<FrameValue, TemporaryVariable> = mutableMapOf()

    /**
     * Resolution is memoized on the frame value itself. The first call translates and merges, then
     * attaches the result, even when it is null. Later calls return the attached result without
     * touching the graph again.
     */
    fun resolveOrNull(value: FrameValue): BoneValue? {
        // Translating twice would repeat every statement and temporary that the resolve methods
        // add to the graph, so an attached value short-circuits here.
        if (value.isAttached()) {
            return value.getOrNull()
        }

        log.trace { "Resolving $value" }

        // Attaching happens after merge. A value that belongs to a merge group is therefore
        // recorded as the shared temporary, not as its raw translation, and all consumers read the
        // merged variable.
        return merge(value, translate(value)).also {
            value.attach(it)

            log.trace { "Resolved $it" }
        }
    }

    /**
     * Every frame value kind maps to exactly one resolve method. Any kind not listed fails
     * immediately with an error naming the value.
     */
    private fun translate(value: FrameValue): BoneValue? {
        return when (value) {
            is ParameterFrameValue -> resolveParameter(value)
            is ExceptionFrameValue -> resolveException(value)
            is ReturnTypeFrameValue -> resolveReturnType(value)
            is NewOperationFrameValue -> resolveNewOperation(value)
            is CopyOperationFrameValue -> resolveCopyOperation(value)
            is UnaryOperationFrameValue -> resolveUnaryOperation(value)
            is BinaryOperationFrameValue -> resolveBinaryOperation(value)
            is TernaryOperationFrameValue -> resolveTernaryOperation(value)
            is NaryOperationFrameValue -> resolveNaryOperation(value)
            is ReturnOperationFrameValue -> resolveReturnOperation(value)
            else -> error("Unsupported value: $value")
        }
    }

    /**
     * Returns either the translated value unchanged or the group's shared temporary. When it
     * returns the temporary, it also adds an assignment of the translated value into that
     * temporary, placed in the source's own block.
     */
    private fun merge(source: FrameValue, value: BoneValue?): BoneValue? {
        // Instructions that leave no stack value, such as branches, field stores and throws, take
        // part in no merge and are attached as null.
        if (value == null) {
            return value // no value
        }

        log.trace { "Merging $value from $source" }

        // A hit means another member of this source's group already created the temporary, so only
        // the assignment below is still needed.
        var variable = mergedVariables[source]
        if (variable == null) {
            // An empty result means the value does not converge with others. No variable is
            // created, and the translated value is returned as is.
            val merges = instructions.mergedConvergesWith(source)
            if (merges.isNotEmpty()) {
                // The temporary's type must fit the value's own type and the types of every
                // converging frame value. A set of reasons comes back alongside it, describing how
                // compatibility was reached.
                val (type, reasons) = resolveCompatibleType(value.type, merges)

                // The temporary is tagged as a merge target. Compatibility reached through boxing
                // or a guess is recorded as a type tag on the variable; any other reason adds no
                // tag.
                variable = variableManager.createTemporary(type)
                    .also {
                        it.tag(DataTags.MERGE_TARGET)

                        for (reason in reasons) {
                            when (reason) {
                                TypeCompatibilityReason.BOXED -> it.tag(TypeTags.BOXED)
                                TypeCompatibilityReason.GUESS -> it.tag(TypeTags.APPROXIMATE)
                                else -> {}
                            }
                        }

                        graphBuilder.addTemporaryVariable(it)

                        // Registering every group member lets each one reuse this variable when it
                        // is merged later, instead of creating a competing temporary.
                        for (merge in merges) {
                            mergedVariables[merge] = it
                        }
                    }
            }
        }

        // Each source adds its own assignment in the block where it is produced. For example, two
        // branches that each push a value both assign into the same temporary before control
        // meets.
        if (variable != null) {
            value.tag(DataTags.MERGE_SOURCE)

            // The assignment is added after any statements that translate already placed in this
            // block. The value is therefore computed before it is copied into the merge variable.
            val block = instructions.labelOf(source)
            graphBuilder.addStatement(block, statementFactory.assign(variable, value))

            return variable
        } else {
            return value
        }
    }

    /**
     * Creates the parameter variable from the frame value's index and type, and registers it
     * together with its local-variable metadata, so parameters show up as declared variables in
     * the graph.
     */
    private fun resolveParameter(value: ParameterFrameValue): BoneVariable {
        return variableManager.createParameter(value.index, value.type).also {
            val metadata = instructions.localVariableMetadataOf(value)
            graphBuilder.addParameterVariable(it, metadata)
        }
    }

    /**
     * An exception on a handler entry becomes an ExceptionValue that keeps the handler, and no
     * statement is added.
     */
    private fun resolveException(value: ExceptionFrameValue): BoneValue? {
        return ExceptionValue(value.type, value.handler)
    }

    /**
     * takeIf on the resolver is only used as a filter. A void return type yields null; any other
     * type yields a ReferenceValue carrying just that type.
     */
    private fun resolveReturnType(value: ReturnTypeFrameValue): BoneValue? {
        return takeIf { value.type != JavaVoidType }
            ?.let { ReferenceValue(value.type) }
    }

    /**
     * Handles instructions that push a value without consuming operands. Every branch returns
     * non-null or throws, so the non-null assertion after maybeDeclareTemporaryValue holds;
     * results that are BoneExpression instances are assigned to a new temporary.
     */
    private fun resolveNewOperation(operation: NewOperationFrameValue): BoneValue {
        val instruction = operation.instruction
        return run {
            when (instruction.opcode) {
                ACONST_NULL -> NullValue()

                // The opcodes are consecutive, so subtracting ICONST_0 gives the pushed number.
                // For example, ICONST_5 gives 5, and ICONST_M1, which directly precedes ICONST_0,
                // gives -1.
                ICONST_M1,
                ICONST_0,
                ICONST_1,
                ICONST_2,
                ICONST_3,
                ICONST_4,
                ICONST_5,
                -> constantManager.int_(instruction.opcode - ICONST_0) // map directly to their equivalent numeral

                LCONST_0,
                LCONST_1,
                -> constantManager.long_(instruction.opcode - LCONST_0) // map directly to their equivalent numeral

                FCONST_0,
                FCONST_1,
                FCONST_2,
                -> constantManager.float_(instruction.opcode - FCONST_0) // map directly to their equivalent numeral

                DCONST_0,
                DCONST_1,
                -> constantManager.double_(instruction.opcode - DCONST_0) // map directly to their equivalent numeral

                // Both push their signed operand as an int constant, so a short from SIPUSH is
                // widened to int here.
                BIPUSH,
                SIPUSH,
                -> constantManager.int_((instruction as IntInsnNode).operand)

                // The constant pool entry's runtime class picks the constant kind. Class and
                // method-type constants go through typeFactory, and method handles go through
                // memberHandleFactory, before being wrapped as constants.
                LDC -> {
                    when (val constant = (instruction as LdcInsnNode).cst) {
                        is Int -> constantManager.int_(constant)
                        is Long -> constantManager.long_(constant)
                        is Float -> constantManager.float_(constant)
                        is Double -> constantManager.double_(constant)
                        is String -> constantManager.string(constant)
                        is org.objectweb.asm.Type -> typeFactory.apply(constant).let { constantManager.type(it) }
                        is Handle -> memberHandleFactory.apply(constant).let { constantManager.handle(it) }
                        is ConstantDynamic -> TODO("Unsupported constant: ConstantDynamic")
                        else -> error("Unsupported constant: $constant (${constant?.javaClass})")
                    }
                }

                GETSTATIC -> expressionFactory.getStatic(instruction as FieldInsnNode)

                NEW -> expressionFactory.newInstance(instruction as TypeInsnNode)

                else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.NOARG, instruction)
            }
        }.let { maybeDeclareTemporaryValue(operation.label, it) }!!
    }

    /**
     * Local variable loads, stores and stack shuffles. Loads and shuffles do not create new data;
     * they return the already-resolved operand value.
     */
    private fun resolveCopyOperation(operation: CopyOperationFrameValue): BoneValue {
        val instruction = operation.instruction
        return run {
            val value = operation.value
            when (instruction.opcode) {
                ILOAD,
                LLOAD,
                FLOAD,
                DLOAD,
                ALOAD,
                -> value.get()

                // A store gives the local slot a new variable. Its type is taken from the stored
                // value rather than from the opcode. The variable is declared with its metadata,
                // then the assignment from the value is added.
                ISTORE,
                LSTORE,
                FSTORE,
                DSTORE,
                ASTORE,
                -> {
                    // The resolved stored value becomes the right-hand side of the assignment. The
                    // new local variable, not this value, is what the operation resolves to.
                    val objectref = value.get()
                    val valueVariable = variableManager.createLocal(instruction as VarInsnNode, objectref.type)
                        .also {
                            val metadata = instructions.localVariableMetadataOf(operation)
                            graphBuilder.addLocalVariable(it, metadata)

                            graphBuilder.addStatement(operation.label, statementFactory.assign(it, objectref))
                        }

                    valueVariable
                }

                // Duplicated or swapped stack entries are the same value, so each copy resolves to
                // the operand itself and no statement is added.
                DUP,
                DUP_X1,
                DUP_X2,
                DUP2,
                DUP2_X1,
                DUP2_X2,
                SWAP,
                -> value.get()

                else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.COPY, instruction)
            }
        }.let { maybeDeclareTemporaryValue(operation.label, it) }!!
    }

    /**
     * Covers single-operand instructions. Value-producing opcodes return an expression; opcodes
     * that only have an effect add a statement at the operation's label and return null.
     */
    private fun resolveUnaryOperation(operation: UnaryOperationFrameValue): BoneValue? {
        val instruction = operation.instruction
        return run {
            val value = operation.value
            when (instruction.opcode) {
                INEG,
                LNEG,
                FNEG,
                DNEG,
                -> expressionFactory.negate(OpcodeHelper.typeOf(instruction.opcode), value.get())

                // The inner return leaves resolveUnaryOperation directly with the temporary. The
                // result skips maybeDeclareTemporaryValue and is never wrapped twice. For example,
                // incr -1 yields a temporary assigned value + (-1) as int.
                IINC -> {
                    return run {
                        val incrInstruction = instruction as IincInsnNode

                        expressionFactory.add(JavaIntType, value.get(), constantManager.int_(incrInstruction.incr))
                    }.let {
                        declareTemporaryValue(operation.label, it)
                    }
                }

                I2L,
                I2F,
                I2D,
                L2I,
                L2F,
                L2D,
                F2I,
                F2L,
                F2D,
                D2I,
                D2L,
                D2F,
                I2B,
                I2C,
                I2S,
                -> expressionFactory.cast(value.get(), OpcodeHelper.typeOf(instruction.opcode))

                // Single-operand int branches compare the value against the int constant 0. The
                // boolean comparison is assigned to a temporary first, so that assignment is added
                // before the if statement that tests it.
                IFEQ,
                IFNE,
                IFLT,
                IFGE,
                IFGT,
                IFLE,
                -> {
                    run {
                        val jumpInstruction = instruction as JumpInsnNode
                        val expr = expressionFactory.binary(
                            JavaBooleanType,
                            instruction.opcode,
                            value.get(),
                            constantManager.int_(0),
                        )
                        val temp = declareTemporaryValue(operation.label, expr)

                        statementFactory.ifStatement(jumpInstruction, temp)
                    }.also {
                        graphBuilder.addStatement(operation.label, it)
                    }
                    null
                }

                // Switches consume the key as a statement only, so they leave no value and resolve
                // to null.
                TABLESWITCH -> {
                    statementFactory
                        .tableSwitch(instruction as TableSwitchInsnNode, value.get())
                        .also { graphBuilder.addStatement(operation.label, it) }
                    null
                }

                LOOKUPSWITCH -> {
                    statementFactory
                        .lookupSwitch(instruction as LookupSwitchInsnNode, value.get())
                        .also { graphBuilder.addStatement(operation.label, it) }
                    null
                }

                // Here the return value itself is the result, and no return statement is added by
                // this branch.
                IRETURN,
                LRETURN,
                FRETURN,
                DRETURN,
                ARETURN,
                -> value.get()

                PUTSTATIC -> {
                    statementFactory
                        .putStatic(instruction as FieldInsnNode, value.get())
                        .also { graphBuilder.addStatement(operation.label, it) }
                    null
                }

                GETFIELD -> expressionFactory.getField(instruction as FieldInsnNode, value.get())

                NEWARRAY -> {
                    expressionFactory.newPrimitiveArray(instruction as IntInsnNode, value.get())
                }

                ANEWARRAY -> {
                    expressionFactory.newReferenceArray(instruction as TypeInsnNode, value.get())
                }

                ARRAYLENGTH -> {
                    expressionFactory.arrayLength(value.get())
                }

                // The throw statement carries the handler that instructions reports for this
                // instruction, so the graph can tie the throw to the handler it reaches.
                ATHROW -> {
                    val handler = instructions.exceptionHandlerOf(instruction)
                    val givenException = value.get()
                    statementFactory
                        .throwStatement(givenException, handler)
                        .also { graphBuilder.addStatement(operation.label, it) }
                    null
                }

                // Unlike the numeric conversions above, the target type comes from the
                // instruction's type operand, not from OpcodeHelper.
                CHECKCAST -> {
                    val expectedType = instruction as TypeInsnNode
                    val givenInstance = value.get()

                    expressionFactory.cast(expectedType, givenInstance)
                }

                INSTANCEOF -> {
                    val expectedType = instruction as TypeInsnNode
                    val givenInstance = value.get()

                    expressionFactory.instanceOf(expectedType, givenInstance)
                }

                MONITORENTER -> {
                    statementFactory
                        .monitorEnter(value.get())
                        .also { graphBuilder.addStatement(operation.label, it) }
                    null
                }

                MONITOREXIT -> {
                    statementFactory
                        .monitorExit(value.get())
                        .also { graphBuilder.addStatement(operation.label, it) }
                    null
                }

                // Null checks are built like the int branches, but the right-hand operand is a
                // fresh NullValue instead of the constant 0.
                IFNULL,
                IFNONNULL,
                -> {
                    run {
                        val jumpInstruction = instruction as JumpInsnNode
                        val expr = expressionFactory.binary(
                            JavaBooleanType,
                            instruction.opcode,
                            value.get(),
                            NullValue(),
                        )
                        val temp = declareTemporaryValue(operation.label, expr)

                        statementFactory.ifStatement(jumpInstruction, temp)
                    }.also {
                        graphBuilder.addStatement(operation.label, it)
                    }
                    null
                }

                else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.UNARY, instruction)
            }
        }.let { maybeDeclareTemporaryValue(operation.label, it) }
    }

    /**
     * value1 is the deeper stack operand, for example the array reference or the left side of an
     * arithmetic operation, and value2 is the top one.
     */
    private fun resolveBinaryOperation(operation: BinaryOperationFrameValue): BoneValue? {
        val instruction = operation.instruction
        return run {
            val value1 = operation.value1
            val value2 = operation.value2
            when (instruction.opcode) {
                IALOAD,
                LALOAD,
                FALOAD,
                DALOAD,
                BALOAD,
                CALOAD,
                SALOAD,
                -> {
                    val arrayref = value1.get()
                    expressionFactory.arrayLoad(OpcodeHelper.typeOf(instruction.opcode), arrayref, value2.get())
                }

                // For reference arrays, the element type is the array type's reducedType. If the
                // operand is not typed as a JavaArrayType, its own type is used unchanged.
                AALOAD -> {
                    val arrayref = value1.get()
                    val reducedType = when (val arrayType = arrayref.type) {
                        is JavaArrayType -> arrayType.reducedType
                        else -> arrayType
                    }

                    expressionFactory.arrayLoad(reducedType, arrayref, value2.get())
                }

                // Arithmetic, shifts, bitwise operations and comparisons all become a binary
                // expression. The result type comes from the opcode, so LCMP, for example, does
                // not take the long type of its operands.
                IADD,
                LADD,
                FADD,
                DADD,
                ISUB,
                LSUB,
                FSUB,
                DSUB,
                IMUL,
                LMUL,
                FMUL,
                DMUL,
                IDIV,
                LDIV,
                FDIV,
                DDIV,
                IREM,
                LREM,
                FREM,
                DREM,
                ISHL,
                LSHL,
                ISHR,
                LSHR,
                IUSHR,
                LUSHR,
                IAND,
                LAND,
                IOR,
                LOR,
                IXOR,
                LXOR,
                LCMP,
                FCMPL,
                FCMPG,
                DCMPL,
                DCMPG,
                -> {
                    expressionFactory.binary(OpcodeHelper.typeOf(instruction.opcode), instruction.opcode, value1.get(), value2.get())
                }

                // Two-operand branches use the same pattern as the single-operand ones. The
                // comparison is assigned to a temporary before the if statement is added, and the
                // operation leaves no value.
                IF_ICMPEQ,
                IF_ICMPNE,
                IF_ICMPLT,
                IF_ICMPGE,
                IF_ICMPGT,
                IF_ICMPLE,
                IF_ACMPEQ,
                IF_ACMPNE,
                -> {
                    run {
                        val jumpInstruction = instruction as JumpInsnNode
                        val expr = expressionFactory.binary(
                            JavaBooleanType,
                            instruction.opcode,
                            value1.get(),
                            value2.get(),
                        )
                        val temp = declareTemporaryValue(operation.label, expr)

                        statementFactory.ifStatement(jumpInstruction, temp)
                    }.also {
                        graphBuilder.addStatement(operation.label, it)
                    }
                    null
                }

                // value1 is the object reference and value2 is the value being stored in the
                // field.
                PUTFIELD -> {
                    statementFactory
                        .putField(
                            instruction as FieldInsnNode,
                            value1.get(),
                            value2.get(),
                        )
                        .also { graphBuilder.addStatement(operation.label, it) }
                    null
                }

                else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.BINARY, instruction)
            }
        }.let { maybeDeclareTemporaryValue(operation.label, it) }
    }

    /**
     * Only array stores have three operands here: array, index and value. They always produce a
     * statement and resolve to null.
     */
    private fun resolveTernaryOperation(operation: TernaryOperationFrameValue): BoneValue? {
        val instruction = operation.instruction
        return run {
            val value1 = operation.value1
            val value2 = operation.value2
            val value3 = operation.value3
            when (instruction.opcode) {
                IASTORE,
                LASTORE,
                FASTORE,
                DASTORE,
                AASTORE,
                BASTORE,
                CASTORE,
                SASTORE,
                -> {
                    statementFactory
                        .arrayStore(value1.get(), value2.get(), value3.get())
                        .also { graphBuilder.addStatement(operation.label, it) }
                    null
                }

                else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.TERNARY, instruction)
            }
        }
    }

    /**
     * Method calls and multi-dimensional array creation pass all operand values, resolved in
     * order, to the expression factory.
     */
    private fun resolveNaryOperation(operation: NaryOperationFrameValue): BoneValue? {
        val instruction = operation.instruction
        return run {
            when (instruction.opcode) {
                INVOKEVIRTUAL,
                INVOKESPECIAL,
                INVOKESTATIC,
                INVOKEINTERFACE,
                -> {
                    expressionFactory.invoke(instruction as MethodInsnNode, FrameValue.get(operation.values))
                }

                // invokedynamic is delegated whole to invokeDynamicHandler, which receives the
                // operation rather than resolved operands.
                INVOKEDYNAMIC -> {
                    invokeDynamicHandler.handle(operation)
                }

                MULTIANEWARRAY -> {
                    expressionFactory.multiAnewArray(instruction as MultiANewArrayInsnNode, FrameValue.get(operation.values))
                }

                else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.NARY, instruction)
            }
        }.let { resultValue ->
            if (resultValue is StandardInvokeExpression && resultValue.type === JavaVoidType) {
                // A void standard call produces no value, so it is kept as an invoke statement for
                // its effect and resolves to null. Other results go through the temporary spill
                // below.
                graphBuilder.addStatement(operation.label, statementFactory.invoke(resultValue))
                null
            } else {
                maybeDeclareTemporaryValue(operation.label, resultValue)
            }
        }
    }

    /**
     * Compares the returned value with the expected one and adds the return statement. The inner
     * return leaves the method directly, with the returned value as the result.
     */
    private fun resolveReturnOperation(operation: ReturnOperationFrameValue): BoneValue? {
        val instruction = operation.instruction
        return run {
            val value = operation.value
            return when (instruction.opcode) {
                IRETURN,
                LRETURN,
                FRETURN,
                DRETURN,
                ARETURN,
                -> {
                    val given = value.get()
                    val expected = operation.expected.get()

                    // A type mismatch is only logged at debug level; the given value is returned
                    // without conversion.
                    if (given.type != expected.type) {
                        log.debug { "Return type mismatch: given $given, expected $expected" }
                    }

                    given.also {
                        graphBuilder.addStatement(operation.label, statementFactory.returnStatement(it))
                    }
                }

                else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.RETURN, instruction)
            }
        }
    }

    /**
     * Order matters. The variable is created and registered before the assignment that refers to
     * it is added to the block.
     */
    private fun declareTemporaryValue(label: BoneLabel, value: BoneValue): TemporaryVariable {
        val variable = variableManager.createTemporary(value.type)
        graphBuilder.addTemporaryVariable(variable)
        graphBuilder.addStatement(label, statementFactory.assign(variable, value))

        return variable
    }

    /**
     * Only BoneExpression results are assigned to a temporary. Values such as variables, constants
     * and null pass through, so each expression is evaluated exactly once at its label.
     */
    private fun maybeDeclareTemporaryValue(label: BoneLabel, value: BoneValue?): BoneValue? {
        return when (value) {
            is BoneExpression -> declareTemporaryValue(label, value)
            else -> value
        }
    }

    /**
     * Folds the set of types pairwise through the compatibility resolver, and collects every
     * reason encountered along the way.
     */
    private fun resolveCompatibleType(given: Type, values: Set<FrameValue>): Pair<Type, Set<TypeCompatibilityReason>> {
        // The set drops duplicate types and keeps insertion order: converging types first, then
        // given, unless it is already present. If only one distinct type remains, the loop is
        // skipped and the reasons set is empty.
        val types = values.mapTo(mutableSetOf()) { it.type }.also { it.add(given) }
        val reasons = mutableSetOf<TypeCompatibilityReason>()

        val iter = types.iterator()
        // The set always holds at least given, so the first next() cannot fail. For types A, B and
        // C, the result is resolve(resolve(A, B), C).
        var type = iter.next()
        while (iter.hasNext()) {
            val result = typeCompatibilityResolver.apply(type, iter.next())
            reasons.add(result.reason)

            when (result.reason) {
                // The first incompatible pair aborts the whole merge with an exception that
                // reports every collected type.
                TypeCompatibilityReason.INCOMPATIBLE -> throw IncompatibleTypesException(given, types)
                else -> type = result.type
            }
        }

        return type to reasons
    }

    companion object {
        /**
         * Trace and debug messages above are built lazily, so their strings are only formatted
         * when that level is enabled.
         */
        private val log = KotlinLogging.logger {}
    }
}
