/*
 * Builds a value-flow graph of a method while ASM's Analyzer simulates its bytecode. Each hook
 * turns what the Analyzer asks for into a FrameValue that carries a skeleton type from TypeFactory
 * and, for instructions, the label BoneLabelManager gives that instruction. The hook then records
 * that value with InstructionGraphBuilder. Parameters, the return type and caught exceptions
 * become plain values, while each instruction becomes an operation. Returns go through a separate
 * builder call. Joins between control-flow paths are reported as merged pairs. Exception values
 * are cached per handler and type, so frames that are computed again reuse the same value.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.bone.BoneLabelManager
import com.telralix.cat.bomxray.asm.skeleton.TypeFactory
import com.telralix.cat.bomxray.bone.label.BoneScope
import com.telralix.cat.bomxray.skeleton.type.java.JavaArrayType
import com.telralix.cat.bomxray.skeleton.type.java.JavaDoubleType
import com.telralix.cat.bomxray.skeleton.type.java.JavaFloatType
import com.telralix.cat.bomxray.skeleton.type.java.JavaIntType
import com.telralix.cat.bomxray.skeleton.type.java.JavaLongType
import com.telralix.cat.bomxray.skeleton.type.java.JavaVoidType
import org.objectweb.asm.ConstantDynamic
import org.objectweb.asm.Handle
import org.objectweb.asm.Opcodes
import org.objectweb.asm.Type
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.FieldInsnNode
import org.objectweb.asm.tree.IntInsnNode
import org.objectweb.asm.tree.InvokeDynamicInsnNode
import org.objectweb.asm.tree.LdcInsnNode
import org.objectweb.asm.tree.MethodInsnNode
import org.objectweb.asm.tree.MultiANewArrayInsnNode
import org.objectweb.asm.tree.TryCatchBlockNode
import org.objectweb.asm.tree.TypeInsnNode
import org.objectweb.asm.tree.analysis.Frame
import org.objectweb.asm.tree.analysis.Interpreter

class InstructionInterpreter(
    private val typeFactory: TypeFactory,
    private val labelManager: BoneLabelManager,
    private val graphBuilder: InstructionGraphBuilder,
) :
    Interpreter<FrameValue>(Opcodes.ASM9) {
    /**
     * Keyed by handler block and caught type so that repeated newExceptionValue calls for one
     * handler return the same instance instead of a fresh one each time.
     */
    private val exceptionValues: MutableMap<Pair<TryCatchBlockNode, Type>, ExceptionFrameValue> =
        mutableMapOf()

    override fun newValue(type: Type): OperationFrameValue {
        // Not supported: frame values are only produced through the more specific hooks below.
        throw UnsupportedOperationException()
    }

    override fun newParameterValue(
        instanceMethod: Boolean,
        local: Int,
        type: Type
    ): FrameValue {
        // The instance flag and local index are kept so the value can later be tied to its
        // parameter slot.
        return graphBuilder.addValue(ParameterFrameValue(instanceMethod, local, typeFactory.apply(type)))
    }

    override fun newReturnTypeValue(type: Type): FrameValue? {
        // addValue runs before the void check, so a void method still gets a ReturnTypeFrameValue
        // in the graph while the Analyzer receives null.
        return graphBuilder.addValue(ReturnTypeFrameValue(typeFactory.apply(type)))
            .takeIf { type != Type.VOID_TYPE }
    }

    override fun newEmptyValue(local: Int): FrameValue {
        // Empty slots are never added to the graph, and merge ignores them.
        return EmptyFrameValue(local)
    }

    override fun newExceptionValue(
        tryCatchBlock: TryCatchBlockNode,
        handlerFrame: Frame<FrameValue>,
        exceptionType: Type
    ): FrameValue {
        val key = tryCatchBlock to exceptionType
        val exists = exceptionValues.containsKey(key)
        return exceptionValues
            .getOrPut(key) {
                // The exception value is given the slot just past the handler frame's locals and
                // current stack; for example, 3 locals and an empty stack give slot 3.
                val slot = handlerFrame.locals + handlerFrame.stackSize
                // The value records the protected range, the handler label, and whether the block
                // has no catch type (ASM uses a null type for catch-all handlers).
                ExceptionFrameValue(
                    slot,
                    typeFactory.apply(exceptionType),
                    BoneScope.of(
                        labelManager[tryCatchBlock.start],
                        labelManager[tryCatchBlock.end]
                    ),
                    labelManager[tryCatchBlock.handler],
                    tryCatchBlock.type == null
                )
            }
            .also {
                // Only newly created exception values are registered with the graph
                if (!exists) {
                    graphBuilder.addValue(it)
                }
            }
    }

    /**
     * Registers the operation and hands the same object back, so each hook stays a single
     * expression.
     */
    private fun appendOperation(operation: OperationFrameValue): OperationFrameValue {
        graphBuilder.addOperation(operation)
        return operation
    }

    /**
     * Zero-input instructions are typed by their constant, field descriptor or class operand when
     * they have one; all others go through the opcode table.
     */
    override fun newOperation(instruction: AbstractInsnNode): FrameValue {
        return appendOperation(
            NewOperationFrameValue(
                instruction,
                labelManager[instruction],
                when (instruction) {
                    is LdcInsnNode -> typeOf(instruction)
                    is FieldInsnNode -> typeOf(instruction)
                    is TypeInsnNode -> typeOf(instruction)
                    else -> OpcodeHelper.typeOf(instruction.opcode)
                }
            )
        )
    }

    override fun copyOperation(instruction: AbstractInsnNode, value: FrameValue): FrameValue {
        // Copies such as loads and DUP keep the source value's type and point back to it.
        return appendOperation(
            CopyOperationFrameValue(instruction, labelManager[instruction], value.type, value)
        )
    }

    override fun unaryOperation(instruction: AbstractInsnNode, value: FrameValue): FrameValue {
        return appendOperation(
            UnaryOperationFrameValue(
                instruction,
                labelManager[instruction],
                when (instruction.opcode) {
                    // GETFIELD is typed by the field descriptor, not by the object it reads from.
                    Opcodes.GETFIELD -> typeOf(instruction as FieldInsnNode)
                    Opcodes.NEWARRAY -> {
                        // The NEWARRAY operand is a primitive array code, which is mapped to the
                        // element type of a one-dimensional array.
                        JavaArrayType(
                            OpcodeHelper.arrayElementTypeOf((instruction as IntInsnNode).operand),
                            dimensions = 1
                        )
                    }

                    Opcodes.ANEWARRAY -> JavaArrayType(
                        elementType = typeOf(instruction as TypeInsnNode),
                        dimensions = 1
                    )

                    // CHECKCAST is typed with the operand class from the instruction; INSTANCEOF
                    // pushes an int result.
                    Opcodes.CHECKCAST -> typeOf(instruction as TypeInsnNode)
                    Opcodes.INSTANCEOF -> JavaIntType
                    // Reference return and throw keep the operand's own type.
                    Opcodes.ARETURN, Opcodes.ATHROW -> value.type
                    else -> OpcodeHelper.typeOf(instruction.opcode)
                },
                value
            )
        )
    }

    override fun binaryOperation(
        instruction: AbstractInsnNode,
        value1: FrameValue,
        value2: FrameValue
    ): FrameValue {
        return appendOperation(
            BinaryOperationFrameValue(
                instruction, labelManager[instruction], when (instruction.opcode) {
                    // An array load from an array type yields its reducedType; a non-array operand
                    // type passes through unchanged.
                    Opcodes.AALOAD -> value1.type.let { type ->
                        if (type is JavaArrayType) {
                            type.reducedType
                        } else {
                            type
                        }
                    }

                    else -> OpcodeHelper.typeOf(instruction.opcode)
                }, value1, value2
            )
        )
    }

    override fun ternaryOperation(
        instruction: AbstractInsnNode,
        value1: FrameValue,
        value2: FrameValue,
        value3: FrameValue
    ): FrameValue {
        // Ternary instructions such as array stores push nothing, hence the void type.
        return appendOperation(
            TernaryOperationFrameValue(instruction, labelManager[instruction], JavaVoidType, value1, value2, value3)
        )
    }

    override fun naryOperation(
        instruction: AbstractInsnNode,
        values: MutableList<out FrameValue>
    ): FrameValue {
        // Invocations and multi-dimensional array creation are typed from their descriptors; the
        // argument list is copied with toList.
        return appendOperation(
            NaryOperationFrameValue(
                instruction,
                labelManager[instruction],
                when (instruction) {
                    is MethodInsnNode -> typeOf(instruction)
                    is InvokeDynamicInsnNode -> typeOf(instruction)
                    is MultiANewArrayInsnNode -> typeOf(instruction)
                    else -> OpcodeHelper.typeOf(instruction.opcode)
                },
                values.toList()
            )
        )
    }

    override fun returnOperation(
        instruction: AbstractInsnNode,
        value: FrameValue,
        expected: FrameValue
    ) {
        // Returns are recorded through addReturnOperation rather than addOperation, typed by the
        // expected (declared) return value.
        graphBuilder.addReturnOperation(
            ReturnOperationFrameValue(
                instruction,
                labelManager[instruction],
                expected.type,
                value,
                expected
            )
        )
    }

    /**
     * value1 is always returned, so from the Analyzer's side the frame slot does not change at a
     * join; the graph only records that value2 also reaches this slot.
     */
    override fun merge(value1: FrameValue, value2: FrameValue): FrameValue {
        if (
            value1 != value2 &&
            value1 !is EmptyFrameValue &&
            value2 !is EmptyFrameValue
        ) {
            graphBuilder.mergeValue(value1, value2)
        }
        return value1
    }

    private fun typeOf(instruction: LdcInsnNode): com.telralix.cat.bomxray.skeleton.type.Type {
        val constant = instruction.cst
        // Numeric constants map straight to primitive types. Handles and dynamic constants are
        // typed from their descriptors. Anything else, including an unlisted handle tag, falls to
        // null and then to error().
        return when (constant) {
            is Int -> JavaIntType
            is Float -> JavaFloatType
            is Long -> JavaLongType
            is Double -> JavaDoubleType
            is String, is Type -> typeFactory.apply(Type.getType(constant!!::class.java))
            is Handle -> when (constant.tag) {
                // Field handles take the field descriptor's type.
                Opcodes.H_GETFIELD,
                Opcodes.H_GETSTATIC,
                Opcodes.H_PUTSTATIC,
                Opcodes.H_PUTFIELD,
                    -> typeFactory.apply(Type.getType(constant.desc))

                // Method handles take a method type built from the full descriptor, not just its
                // return type.
                Opcodes.H_INVOKEVIRTUAL,
                Opcodes.H_INVOKESTATIC,
                Opcodes.H_INVOKESPECIAL,
                Opcodes.H_NEWINVOKESPECIAL,
                Opcodes.H_INVOKEINTERFACE
                    -> typeFactory.apply(Type.getMethodType(constant.desc))

                else -> null
            }

            is ConstantDynamic -> typeFactory.apply(Type.getType(constant.descriptor))
            else -> null
        } ?: error("Unsupported constant: $constant (${constant?.let { it::class.java }})")
    }

    private fun typeOf(instruction: MethodInsnNode): com.telralix.cat.bomxray.skeleton.type.Type {
        // For example, the descriptor (I)Ljava/lang/String; yields String.
        return typeFactory.apply(Type.getReturnType(instruction.desc))
    }

    private fun typeOf(instruction: InvokeDynamicInsnNode): com.telralix.cat.bomxray.skeleton.type.Type {
        // The call-site descriptor's return type is the type of the value the invokedynamic
        // pushes.
        return typeFactory.apply(Type.getReturnType(instruction.desc))
    }

    private fun typeOf(instruction: MultiANewArrayInsnNode): com.telralix.cat.bomxray.skeleton.type.Type {
        // This descriptor is the full array type, such as [[I, not the element type.
        return typeFactory.apply(Type.getType(instruction.desc))
    }

    private fun typeOf(instruction: FieldInsnNode): com.telralix.cat.bomxray.skeleton.type.Type {
        return typeFactory.apply(Type.getType(instruction.desc))
    }

    private fun typeOf(instruction: TypeInsnNode): com.telralix.cat.bomxray.skeleton.type.Type {
        // desc here is an internal name such as java/lang/String, hence getObjectType instead of
        // getType.
        return typeFactory.apply(Type.getObjectType(instruction.desc))
    }
}
