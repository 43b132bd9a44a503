/*
 * Translates the frame values of one method's analysed bytecode into Bone values, and adds the
 * variables and statements they need to a BoneGraphBuilder as a side effect. resolveOrNull is the
 * entry point. It returns a result already attached to the frame value, or else dispatches on the
 * frame value's subtype in translate, passes the result through merge, and attaches it. The
 * operation resolvers read their operands with get(), and most then wrap an expression result in
 * an assigned temporary, so the expression sits at the instruction's label and later users refer
 * to the variable. Instructions that only produce a statement return null. The mergedVariables map
 * is kept across calls, so values that converge at a join point share one temporary whichever of
 * them is resolved first.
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
import org.objectweb.asm.Opcodes as Opcode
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
 * An [instruction][org.objectweb.asm.tree.AbstractInsnNode] resolver that produces Bone abstract-level representation.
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
    private val graphBuilder: BoneGraphBuilder
) {
    /**
     * Maps each frame value of a convergent set to the one temporary created for that set. The map
     * is filled for every member the first time any member is merged, so resolving another member
     * reuses that variable instead of creating a second one.
     */
    private val mergedVariables = mutableMapOf<FrameValue, TemporaryVariable>()

    /**
     * Resolve the [value] to [BoneValue] or-null (statement).
     */
    fun resolveOrNull(value: FrameValue): BoneValue? {
        // May have been resolved already (e.g. when used as an input on multiple operation)
        if (value.isAttached) {
            // The result is attached even when it is null, for example for a statement-only
            // instruction. A frame value used as input by several operations is therefore
            // translated once, and its statements are not added to the graph twice.
            return value.getOrNull()
        }

        log.trace { "Resolve: $value" }
        // translate runs first because it emits the value's own statements, and merge needs the
        // translated value to assign it to the merge temporary and to use its type.
        val resolved = merge(value, translate(value))
        // The attached value is the merge result, so every later consumer of this frame value
        // reads the shared merge variable, not the per-path value.
        value.attach(resolved)
        log.trace { "Resolved: $resolved" }

        return resolved
    }

    //
    // Resolution (helpers)
    //

    private fun translate(value: FrameValue): BoneValue? = when (value) {
        // Initial bindings

        is ParameterFrameValue -> resolveParameter(value)
        is ExceptionFrameValue -> resolveException(value)
        is ReturnTypeFrameValue -> resolveReturnType(value)

        // Transition/translation bindings

        is NewOperationFrameValue -> resolveNewOperation(value)
        is CopyOperationFrameValue -> resolveCopyOperation(value)
        is UnaryOperationFrameValue -> resolveUnaryOperation(value)
        is BinaryOperationFrameValue -> resolveBinaryOperation(value)
        is TernaryOperationFrameValue -> resolveTernaryOperation(value)
        is NaryOperationFrameValue -> resolveNaryOperation(value)

        is ReturnOperationFrameValue -> resolveReturnOperation(value)
        else -> throw IllegalStateException("Unsupported value: $value")
    }

    /**
     * When the source converges with other frame values (values arriving from different paths at
     * the same join), all of them get one temporary with a type compatible across the set. Each
     * member's resolution then adds "temporary = own value" in the member's own block and returns
     * the temporary. For example, with two converging values a and b, both map to T, and T = a and
     * T = b are emitted in their respective blocks.
     */
    private fun merge(source: FrameValue, value: BoneValue?): BoneValue? {
        // If there is no underlying value; pass-through
        if (value == null) {
            // Null results come from statement-only instructions or void return types; they have
            // nothing to assign, so no merge variable is created for them.
            return null
        }

        log.trace { "Merge: source=$source, value=$value" }

        // A hit means another member of the same convergent set already created the temporary;
        // only the assignment for this source is still needed.
        var variable = mergedVariables[source]

        if (variable == null) {
            // An empty set means the source meets no other value at a join, so the translated
            // value is returned unchanged at the end.
            val merges = instructions.mergedConvergesWith(source)

            if (merges.isNotEmpty()) {
                // Resolve a compatible type between the value type and the types of the
                // merged convergent values; catching sooner rather than later.
                val (type, reasons) = resolveCompatibleType(value.type, merges)

                // The temporary takes the compatible type of the whole set rather than the type of
                // the value currently being resolved.
                variable = variableManager.createTemporary(type)
                variable.tag(DataTags.MERGE_TARGET)

                // Only BOXED and GUESS leave a mark on the variable; INCOMPATIBLE never gets here
                // because resolveCompatibleType throws on it.
                for (reason in reasons) {
                    when (reason) {
                        TypeCompatibilityReason.BOXED -> variable.tag(TypeTags.BOXED)
                        TypeCompatibilityReason.GUESS -> variable.tag(TypeTags.APPROXIMATE)

                        else -> Unit
                    }
                }

                // The temporary is registered with the graph once per set, at the moment the set's
                // first member is merged.
                graphBuilder.addTemporaryVariable(variable)

                // Link all self and merged values to their target variable
                for (element in merges) {
                    // Every member is keyed to the same variable, so later lookups at the top of
                    // this method find it.
                    mergedVariables[element] = variable
                }
            }
        }

        if (variable != null) {
            // The tag is put on the concrete value, whereas the variable carries MERGE_TARGET, so
            // both ends of the merge can be told apart in the graph.
            value.tag(DataTags.MERGE_SOURCE)

            // The instruction block label where the merge occurs
            val block = instructions.labelOf(source)

            // The assignment goes into the block where the source value was produced, so each
            // incoming path stores its own value before control reaches the join.
            graphBuilder.addStatement(block, statementFactory.assign(variable, value))

            // The merge variable replaces the value as the result, so it is what resolveOrNull
            // attaches.
            return variable
        }

        return value
    }

    //
    // Resolution
    //

    private fun resolveParameter(value: ParameterFrameValue): BoneVariable {
        // The parameter variable is keyed by the frame value's slot index and typed by its frame
        // type.
        val variable = variableManager.createParameter(value.index, value.type)

        // Add as a stand-alone variable, not an initial expression statement.
        // This allows for the normal flow to update the initial value while
        // still maintaining a way to know the original parameter value, plus
        // metadata incoming from local variables info if there is any.

        val metadata = instructions.localVariableMetadataOf(value)
        // Local-variable metadata is looked up for this frame value and passed along with the
        // parameter.
        graphBuilder.addParameterVariable(variable, metadata)

        return variable
    }

    // Not added directly to the graph builder; bound by usages instead.
    private fun resolveException(value: ExceptionFrameValue): ExceptionValue {
        // The handler is kept with the exception value, so later users know which catch block
        // produced it.
        return ExceptionValue(value.type, value.handler)
    }

    // Return-type is bound separately and not part of the flow; void returns yield no value.
    private fun resolveReturnType(value: ReturnTypeFrameValue): ReferenceValue? {
        // Only non-void return types yield a value. The null for void passes through merge and is
        // attached as null.
        return if (value.type != JavaVoidType) {
            ReferenceValue(value.type)
        } else {
            null
        }
    }

    /**
     * Handles instructions that take no stack inputs. Constants resolve straight to constant
     * values; GETSTATIC and NEW produce expressions, which are then bound to a temporary.
     */
    private fun resolveNewOperation(operation: NewOperationFrameValue): BoneValue {
        val instruction = operation.instruction

        // The constant ranges rely on consecutive opcodes: ICONST_M1 sits one below ICONST_0, so
        // it yields -1 and ICONST_3 yields 3. LCONST, FCONST and DCONST are offset the same way
        // from their _0 opcode, so FCONST_2 yields 2.
        val result = when (val opcode = instruction.opcode) {
            // Null
            Opcode.ACONST_NULL -> NullValue()

            // Integer constants (-1..5)
            in Opcode.ICONST_M1..Opcode.ICONST_5 -> constantManager.int(opcode - Opcode.ICONST_0)

            // Double-word constants
            in Opcode.LCONST_0..Opcode.LCONST_1 -> constantManager.long(opcode - Opcode.LCONST_0)

            // Floating-point constants
            in Opcode.FCONST_0..Opcode.FCONST_2 -> constantManager.float(opcode - Opcode.FCONST_0)

            // Double floating-point constants
            in Opcode.DCONST_0..Opcode.DCONST_1 -> constantManager.double(opcode - Opcode.DCONST_0)

            // Immediate values
            Opcode.BIPUSH, Opcode.SIPUSH -> {
                // The BIPUSH and SIPUSH operand is already held as an int by ASM, so both become
                // int constants.
                val operand = (instruction as IntInsnNode).operand
                constantManager.int(operand)
            }

            // Constants (must handle all loadable types)
            Opcode.LDC -> {
                // The operand's runtime class selects the constant kind. Boxed Int, Float, Long,
                // Double and String map directly to the matching constant manager calls.
                val operand = (instruction as LdcInsnNode).cst

                when (operand) {
                    is Int -> constantManager.int(operand)
                    is Float -> constantManager.float(operand)
                    is Long -> constantManager.long(operand)
                    is Double -> constantManager.double(operand)
                    is String -> constantManager.string(operand)

                    is org.objectweb.asm.Type -> {
                        // An ASM Type operand, such as a class literal, is converted into the
                        // skeleton type model first.
                        val type = typeFactory.apply(operand)
                        constantManager.type(type)
                    }

                    is Handle -> {
                        // A method handle operand is converted to a member handle before it
                        // becomes a constant.
                        val handle = memberHandleFactory.apply(operand)
                        constantManager.handle(handle)
                    }

                    is ConstantDynamic -> {
                        TODO("Unsupported constant: ConstantDynamic")
                    }

                    else -> {
                        // The message includes the operand's class, with a null-safe call in case
                        // the operand is null.
                        throw IllegalStateException("Unsupported constant: $operand (${operand?.javaClass})")
                    }
                }
            }

            // Static fields
            Opcode.GETSTATIC -> {
                expressionFactory.getStatic(instruction as FieldInsnNode)
            }

            Opcode.NEW -> {
                expressionFactory.newInstance(instruction as TypeInsnNode)
            }

            else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.NOARG, instruction)
        }

        // The non-null assertion holds because every branch above yields a non-null value, and
        // maybeDeclareTemporaryValue only returns null for null input.
        return maybeDeclareTemporaryValue(operation.label, result)!!
    }

    /**
     * Handles local loads and stores and stack shuffles, which move an existing value rather than
     * computing a new one.
     */
    private fun resolveCopyOperation(operation: CopyOperationFrameValue): BoneValue {
        val instruction = operation.instruction
        val opcode = instruction.opcode
        val value = operation.value

        val result = when (opcode) {
            // Field (local) load
            Opcode.ILOAD,
            Opcode.LLOAD,
            Opcode.FLOAD,
            Opcode.DLOAD,
            Opcode.ALOAD -> {
                // A load reuses the value already resolved for the local, without adding a new
                // statement.
                value.get()
            }

            // Field (local) store
            Opcode.ISTORE,
            Opcode.LSTORE,
            Opcode.FSTORE,
            Opcode.DSTORE,
            Opcode.ASTORE -> {
                // The value is copied, not instantiated from only-initialization like parameter/exception/ref-initializer above.
                //
                // So the incoming value will have the local variable already defined, hence this creating and wiring everything
                // to the local variable (variable manager and graph builder)

                val objectref = value.get()
                // The local is typed by the stored value's type, taken from the resolved input.
                val variable = variableManager.createLocal(instruction as VarInsnNode, objectref.type)

                // Metadata is looked up by the store operation, not by the stored value, and is
                // registered together with the local.
                val metadata = instructions.localVariableMetadataOf(operation)
                graphBuilder.addLocalVariable(variable, metadata)
                // The assignment is emitted at the store's label, so the local receives its value
                // at the point where the store happens.
                graphBuilder.addStatement(operation.label, statementFactory.assign(variable, objectref))

                // Returning the local means later loads of this slot, which copy this frame value,
                // refer to the variable and not to the stored expression.
                variable
            }

            // Stack duplication
            Opcode.DUP,
            Opcode.DUP2,
            Opcode.DUP_X1,
            Opcode.DUP_X2,
            Opcode.DUP2_X1,
            Opcode.DUP2_X2,
            Opcode.SWAP -> {
                // Since DUP's have multiple inbound, each outgoing one will just use
                // the inbound one, each time it's used.
                // So we map each DUP/SWAP into it's original bound value, as if there
                // was only one DUP/SWAP occurrence.
                value.get()
            }

            else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.COPY, instruction)
        }

        // Loads, stores and stack copies return values that are not expressions, so this call
        // normally passes them through. Only an expression would be given a temporary here.
        return maybeDeclareTemporaryValue(operation.label, result)!!
    }

    /**
     * Handles single-input instructions. Value-producing cases return an expression or variable;
     * control flow, field stores, throws and monitors add a statement and return null.
     */
    private fun resolveUnaryOperation(operation: UnaryOperationFrameValue): BoneValue? {
        val instruction = operation.instruction
        val opcode = instruction.opcode
        val value = operation.value

        val result = when (opcode) {
            // Negation
            Opcode.INEG,
            Opcode.FNEG,
            Opcode.DNEG,
            Opcode.LNEG -> {
                // The opcode decides the operand type, for example INEG gives an int negation.
                val type = OpcodeHelper.typeOf(opcode)
                expressionFactory.negate(type, value.get())
            }

            // Increment (int)
            Opcode.IINC -> {
                // IINC becomes "local + incr", using the increment read from the instruction node.
                // For example, iinc with incr -2 produces local + (-2).
                val incremented = expressionFactory.add(
                    JavaIntType,
                    value.get(),
                    constantManager.int((instruction as IincInsnNode).incr)
                )

                // The sum is declared at once, and the returned temporary is a variable, so the
                // final maybeDeclareTemporaryValue call passes it through.
                declareTemporaryValue(operation.label, incremented)
            }

            // Type conversion
            Opcode.I2L,
            Opcode.I2F,
            Opcode.I2D,
            Opcode.L2I,
            Opcode.L2F,
            Opcode.L2D,
            Opcode.F2I,
            Opcode.F2L,
            Opcode.F2D,
            Opcode.D2I,
            Opcode.D2L,
            Opcode.D2F,
            Opcode.I2B,
            Opcode.I2C,
            Opcode.I2S -> {
                // The conversion target type comes from the opcode via OpcodeHelper.
                val toType = OpcodeHelper.typeOf(opcode)
                expressionFactory.cast(value.get(), toType)
            }

            // Comparison and conditions
            Opcode.IFEQ,
            Opcode.IFNE,
            Opcode.IFLT,
            Opcode.IFGE,
            Opcode.IFGT,
            Opcode.IFLE -> {
                // Turn into: '<value> <cmp> 0'
                // .and declare expression into a temporary value
                // .then bind temporary value to the if statement
                val condition = expressionFactory.binary(
                    JavaBooleanType,
                    opcode,
                    value.get(),
                    constantManager.int(0)
                )

                // For example, IFLT on x becomes a boolean temporary holding "x < 0", and the if
                // statement refers to that temporary.
                val temporary = declareTemporaryValue(operation.label, condition)

                val ifInstruction = instruction as JumpInsnNode
                graphBuilder.addStatement(operation.label, statementFactory.ifStatement(ifInstruction, temporary))

                // Result from here is of no use
                null
            }

            // Switch
            Opcode.TABLESWITCH -> {
                // The switch statement is built from the instruction node and the resolved key
                // value; there is no result to attach.
                graphBuilder.addStatement(
                    operation.label, statementFactory.tableSwitch(
                        instruction as TableSwitchInsnNode,
                        value.get()
                    )
                )

                // Result from here is of no use
                null
            }

            Opcode.LOOKUPSWITCH -> {
                graphBuilder.addStatement(
                    operation.label, statementFactory.lookupSwitch(
                        instruction as LookupSwitchInsnNode,
                        value.get()
                    )
                )

                // Result from here is of no use
                null
            }

            // Return
            Opcode.ARETURN,
            Opcode.FRETURN,
            Opcode.DRETURN,
            Opcode.LRETURN,
            Opcode.IRETURN -> {
                // Pass through the returned value
                value.get()
            }

            // Fields - put/load
            Opcode.PUTSTATIC -> {
                // The static field store is only a statement, so null is attached for it.
                graphBuilder.addStatement(
                    operation.label,
                    statementFactory.putStatic(
                        instruction as FieldInsnNode,
                        value.get()
                    )
                )

                // Result from here is of no use
                null
            }

            Opcode.GETFIELD -> {
                expressionFactory.getField(instruction as FieldInsnNode, value.get())
            }

            // Newly instantiated array
            Opcode.NEWARRAY -> {
                // The single input is the array length; the element kind comes from the
                // instruction operand.
                expressionFactory.newPrimitiveArray(instruction as IntInsnNode, value.get())
            }

            Opcode.ANEWARRAY -> {
                expressionFactory.newReferenceArray(instruction as TypeInsnNode, value.get())
            }

            // Return the length used by the array.
            Opcode.ARRAYLENGTH -> {
                expressionFactory.arrayLength(value.get())
            }

            // Exception
            Opcode.ATHROW -> {
                // The handler is looked up for the throwing instruction, so the throw statement
                // carries where control would go.
                val handler = instructions.exceptionHandlerOf(instruction)
                graphBuilder.addStatement(operation.label, statementFactory.throwStatement(value.get(), handler))

                // Result from here is of no use
                null
            }

            // Casting, instance-checking
            Opcode.CHECKCAST -> {
                expressionFactory.cast(instruction as TypeInsnNode, value.get())
            }

            Opcode.INSTANCEOF -> {
                expressionFactory.instanceOf(instruction as TypeInsnNode, value.get())
            }

            // Monitoring
            Opcode.MONITORENTER -> {
                // Monitor enter and exit become statements on the locked object and produce no
                // value.
                graphBuilder.addStatement(operation.label, statementFactory.monitorEnter(value.get()))

                // Result from here is of no use
                null
            }

            Opcode.MONITOREXIT -> {
                graphBuilder.addStatement(operation.label, statementFactory.monitorExit(value.get()))

                // Result from here is of no use
                null
            }

            // Comparison and conditions (references)
            Opcode.IFNULL,
            Opcode.IFNONNULL -> {
                // Turn into: '<value> <test> null'
                // .and declare expression into a temporary value
                // .then bind temporary value to the if statement
                val condition = expressionFactory.binary(
                    JavaBooleanType,
                    opcode,
                    value.get(),
                    NullValue()
                )

                val temporary = declareTemporaryValue(operation.label, condition)

                val ifInstruction = instruction as JumpInsnNode
                graphBuilder.addStatement(operation.label, statementFactory.ifStatement(ifInstruction, temporary))

                // Result from here is of no use
                null
            }

            else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.UNARY, instruction)
        }

        // Every non-null expression result above gets a temporary. Null results from
        // statement-only cases pass through and are attached as null.
        return maybeDeclareTemporaryValue(operation.label, result)
    }

    private fun resolveBinaryOperation(operation: BinaryOperationFrameValue): BoneValue? {
        val instruction = operation.instruction
        val opcode = instruction.opcode
        val value1 = operation.value1
        val value2 = operation.value2

        val result = when (opcode) {
            // Array load
            Opcode.IALOAD,
            Opcode.FALOAD,
            Opcode.BALOAD,
            Opcode.CALOAD,
            Opcode.SALOAD,
            Opcode.LALOAD,
            Opcode.DALOAD -> {
                // value1 is the array reference and value2 the index; the element type comes from
                // the opcode, not from the array's own type.
                val arrayref = value1.get()
                val type = OpcodeHelper.typeOf(opcode)

                expressionFactory.arrayLoad(type, arrayref, value2.get())
            }

            Opcode.AALOAD -> {
                val arrayref = value1.get()
                // For reference arrays, the array's own type gives the element type. An array type
                // is replaced by its reducedType, and any other type is used unchanged.
                val type = arrayref.type.let {
                    // Reduce array to component/dimension type when loading an array
                    if (it is JavaArrayType) it.reducedType else it
                }

                expressionFactory.arrayLoad(type, arrayref, value2.get())
            }

            // Arithmetic, bitwise and comparison
            Opcode.IADD,
            Opcode.FADD,
            Opcode.DADD,
            Opcode.LADD,
            Opcode.ISUB,
            Opcode.FSUB,
            Opcode.DSUB,
            Opcode.LSUB,
            Opcode.IMUL,
            Opcode.FMUL,
            Opcode.DMUL,
            Opcode.LMUL,
            Opcode.IDIV,
            Opcode.FDIV,
            Opcode.DDIV,
            Opcode.LDIV,
            Opcode.IREM,
            Opcode.FREM,
            Opcode.DREM,
            Opcode.LREM,
            Opcode.ISHL,
            Opcode.LSHL,
            Opcode.ISHR,
            Opcode.LSHR,
            Opcode.IUSHR,
            Opcode.LUSHR,
            Opcode.IAND,
            Opcode.LAND,
            Opcode.IOR,
            Opcode.LOR,
            Opcode.IXOR,
            Opcode.LXOR,
            Opcode.LCMP,
            Opcode.FCMPG,
            Opcode.FCMPL,
            Opcode.DCMPL,
            Opcode.DCMPG -> {
                // Arithmetic, shift, logic and the LCMP/FCMP/DCMP comparisons share one path. The
                // result type comes from the opcode, and the operand order is value1 then value2.
                val type = OpcodeHelper.typeOf(opcode)
                expressionFactory.binary(type, opcode, value1.get(), value2.get())
            }

            Opcode.IF_ICMPEQ,
            Opcode.IF_ICMPNE,
            Opcode.IF_ICMPLT,
            Opcode.IF_ICMPGE,
            Opcode.IF_ICMPGT,
            Opcode.IF_ICMPLE,
            Opcode.IF_ACMPEQ,
            Opcode.IF_ACMPNE -> {
                // Two-operand jumps compare value1 with value2 directly. For example, IF_ICMPLT a,
                // b becomes the boolean temporary "a < b", and the if statement refers to it.
                val condition = expressionFactory.binary(
                    JavaBooleanType,
                    opcode,
                    value1.get(),
                    value2.get()
                )

                val temporary = declareTemporaryValue(operation.label, condition)

                val ifInstruction = instruction as JumpInsnNode
                graphBuilder.addStatement(operation.label, statementFactory.ifStatement(ifInstruction, temporary))

                // Result from here is of no use
                null
            }

            // Store fields
            Opcode.PUTFIELD -> {
                // value1 is the object reference and value2 the new field value; the store is only
                // a statement.
                graphBuilder.addStatement(
                    operation.label, statementFactory.putField(
                        instruction as FieldInsnNode,
                        value1.get(),
                        value2.get()
                    )
                )

                // Result from here is of no use
                null
            }

            else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.BINARY, instruction)
        }


        return maybeDeclareTemporaryValue(operation.label, result)
    }

    /**
     * Array stores take the array reference, the index and the value, in that order. They return
     * null directly, so no temporary step is needed.
     */
    private fun resolveTernaryOperation(operation: TernaryOperationFrameValue): BoneValue? {
        val instruction = operation.instruction
        val opcode = instruction.opcode
        val value1 = operation.value1
        val value2 = operation.value2
        val value3 = operation.value3

        return when (opcode) {
            // Array store
            Opcode.IASTORE,
            Opcode.LASTORE,
            Opcode.FASTORE,
            Opcode.DASTORE,
            Opcode.AASTORE,
            Opcode.CASTORE,
            Opcode.SASTORE,
            Opcode.BASTORE -> {
                graphBuilder.addStatement(
                    operation.label,
                    statementFactory.arrayStore(value1.get(), value2.get(), value3.get())
                )

                // Result from here is of no use
                null
            }

            else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.TERNARY, instruction)
        }
    }

    private fun resolveNaryOperation(operation: NaryOperationFrameValue): BoneValue? {
        val instruction = operation.instruction
        val opcode = instruction.opcode

        val result = when (opcode) {
            // Methods
            Opcode.INVOKEVIRTUAL,
            Opcode.INVOKESPECIAL,
            Opcode.INVOKESTATIC,
            Opcode.INVOKEINTERFACE -> {
                // Invoke arguments are read from all input frame values at once; the resulting
                // invoke expression is checked below for a void return.
                expressionFactory.invoke(instruction as MethodInsnNode, FrameValue.get(operation.values))
            }

            Opcode.INVOKEDYNAMIC -> {
                // Invokedynamic is built by the handler from the whole operation, and its result
                // then goes through the same check as the other invokes.
                invokeDynamicHandler.handle(operation)
            }

            // Initialize (potentially) multi-dimensional array
            Opcode.MULTIANEWARRAY -> {
                expressionFactory.multiAnewArray(instruction as MultiANewArrayInsnNode, FrameValue.get(operation.values))
            }

            else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.NARY, instruction)
        }

        // A void standard invoke cannot be assigned, so it becomes an invoke statement at the
        // label and returns null. Any other result gets a temporary if it is an expression.
        return if (result is StandardInvokeExpression && result.type == JavaVoidType) {
            graphBuilder.addStatement(operation.label, statementFactory.invoke(result))

            // Result from here is of no use
            null
        } else {
            maybeDeclareTemporaryValue(operation.label, result)
        }
    }

    /**
     * Handles value-returning instructions: it emits the return statement and hands back the
     * returned value.
     */
    private fun resolveReturnOperation(operation: ReturnOperationFrameValue): BoneValue? {
        val instruction = operation.instruction
        val opcode = instruction.opcode
        val value = operation.value

        return when (opcode) {
            Opcode.IRETURN,
            Opcode.LRETURN,
            Opcode.FRETURN,
            Opcode.DRETURN,
            Opcode.ARETURN -> {
                // expected is the method's return type value, resolved through resolveReturnType;
                // it is used only for the type comparison below.
                val given = value.get()
                val expected = operation.expected.get()

                // A type mismatch between the returned value and the return type is only logged,
                // and the return statement is still built from the given value.
                if (given.type != expected.type) {
                    log.debug { "Return value type mismatch; given=$given, expected=$expected" }
                }

                graphBuilder.addStatement(operation.label, statementFactory.returnStatement(given))

                // The given value, not the return type value, is the result, so it is what gets
                // attached to this frame value.
                given
            }

            else -> throw diagnosticHelper.unsupportedInstruction(OperationKind.RETURN, instruction)
        }
    }

    //
    // Helpers
    //

    private fun declareTemporaryValue(label: BoneLabel, value: BoneValue): TemporaryVariable {
        // The temporary is typed after the value, registered with the graph, and assigned at the
        // given label. The variable is returned, so each consumer refers to the variable and the
        // expression appears once.
        val variable = variableManager.createTemporary(value.type)
        graphBuilder.addTemporaryVariable(variable)

        val assignment = statementFactory.assign(variable, value)
        graphBuilder.addStatement(label, assignment)

        return variable
    }

    private fun maybeDeclareTemporaryValue(label: BoneLabel, value: BoneValue?): BoneValue? {
        return when {
            // Only expressions get temporaries. Constants, variables, null and exception values
            // are returned as they are, and so is null.
            value is BoneExpression -> declareTemporaryValue(label, value)

            else -> value
        }
    }

    private fun resolveCompatibleType(
        given: Type,
        values: Set<FrameValue>
    ): Pair<Type, Set<TypeCompatibilityReason>> {
        // Collects the distinct types of the converging values plus the given type. Equal types
        // fold together, so {int, int} with int given leaves one type: the loop makes no resolver
        // call and the reasons stay empty.
        val types: Set<Type> = values.asSequence()
            .map { it.type }
            .toMutableSet()
            .apply { add(given) }

        var type: Type
        var previous: Type? = null

        val reasons = mutableSetOf<TypeCompatibilityReason>()

        // The types are folded pairwise in set order, which for the set built above is insertion
        // order. With {A, B, C}, resolver(A, B) gives T1, then resolver(T1, C) gives the final
        // type.
        for (current in types) {
            // First is always a pass-through
            if (previous == null) {
                previous = current
                continue
            }

            val result = typeCompatibilityResolver.apply(previous, current)

            type = result.type
            previous = type

            // Track all resolved compatibility reasons
            reasons.add(result.reason)

            // Catch incompatibilities on resolving, instead of failing on later steps.
            if (result.reason == TypeCompatibilityReason.INCOMPATIBLE) {
                // Throwing here happens before merge creates or registers any temporary, so
                // nothing is added to the graph for an incompatible set.
                throw IncompatibleTypesException(given, types)
            }
        }

        // Type should always be defined here
        type = previous!!

        return Pair(type, reasons)
    }

    companion object {
        /**
         * A single logger shared by all instances, used for trace and debug output.
         */
        private val log = KotlinLogging.logger {}
    }
}
