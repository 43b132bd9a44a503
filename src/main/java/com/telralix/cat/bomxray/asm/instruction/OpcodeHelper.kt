/*
 * Translates ASM bytecode opcodes into the analyser's own terms: names, the type an instruction
 * produces, expression operators, invoke kinds and operand-stack sizes. Every function is
 * stateless and depends only on its argument. typeOf, arrayElementTypeOf, operatorOf and
 * invokeKindOf cover only the opcodes they list and throw IllegalStateException for any other,
 * while isReturn and isReturnNonVoid answer false instead.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.bone.expression.BoneOperator
import com.telralix.cat.bomxray.bone.expression.BoneOperators
import com.telralix.cat.bomxray.skeleton.InvokeKind
import com.telralix.cat.bomxray.skeleton.InvokeKinds
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.java.JavaBooleanType
import com.telralix.cat.bomxray.skeleton.type.java.JavaByteType
import com.telralix.cat.bomxray.skeleton.type.java.JavaCharType
import com.telralix.cat.bomxray.skeleton.type.java.JavaDoubleType
import com.telralix.cat.bomxray.skeleton.type.java.JavaFloatType
import com.telralix.cat.bomxray.skeleton.type.java.JavaIntType
import com.telralix.cat.bomxray.skeleton.type.java.JavaLongType
import com.telralix.cat.bomxray.skeleton.type.java.JavaNullType
import com.telralix.cat.bomxray.skeleton.type.java.JavaShortType
import com.telralix.cat.bomxray.skeleton.type.java.JavaVoidType
import org.objectweb.asm.Opcodes.*
import org.objectweb.asm.util.Printer

object OpcodeHelper {

    /**
     * Marker for instructions with no real opcode; -1 lies below every index of Printer.OPCODES,
     * which is why nameOf tests for it before indexing.
     */
    const val PSEUDO_OPCODE = -1

    const val PSEUDO_OPCODE_NAME = "PSEUDO"

    /**
     * For example nameOf(IADD) gives IADD from ASM's table, and nameOf(-1) gives PSEUDO.
     */
    fun nameOf(opcode: Int): String = if (opcode != PSEUDO_OPCODE) Printer.OPCODES[opcode] else PSEUDO_OPCODE_NAME

    fun describe(opcode: Int): String = "${nameOf(opcode)}:$opcode"

    /**
     * Gives the type of the value an instruction leaves behind, or JavaVoidType when it pushes
     * nothing; stores map to the type they store and IINC to int. Opcodes whose result depends on
     * an operand or descriptor, such as ALOAD, ARETURN, GETFIELD, LDC, DUP, CHECKCAST or the
     * invokes, are not listed and throw.
     */
    fun typeOf(opcode: Int): Type = when (opcode) {
        NOP, IASTORE, LASTORE, FASTORE, DASTORE, AASTORE, BASTORE, CASTORE, SASTORE, POP, POP2, IFEQ, IFNE, IFLT, IFGE,
        IFGT, IFLE, IF_ICMPEQ, IF_ICMPNE, IF_ICMPLT, IF_ICMPGE, IF_ICMPGT, IF_ICMPLE, IF_ACMPEQ, IF_ACMPNE, GOTO, RET,
        TABLESWITCH, LOOKUPSWITCH, RETURN, PUTSTATIC, PUTFIELD, ATHROW, MONITORENTER, MONITOREXIT, IFNONNULL,
        IFNULL -> JavaVoidType
        ACONST_NULL -> JavaNullType
        // Comparisons such as LCMP and FCMPL push an int (-1, 0 or 1), so they belong here.
        // NEWARRAY pushes an array whose element type is its operand, so it is not listed.
        ICONST_M1, ICONST_0, ICONST_1, ICONST_2, ICONST_3, ICONST_4, ICONST_5, BIPUSH, SIPUSH, IALOAD, ILOAD, ISTORE,
        IADD, ISUB, IMUL, IDIV, IREM, INEG, ISHL, ISHR, IUSHR, IAND, IOR, IXOR, IINC, L2I, F2I, D2I,
        LCMP, FCMPL, FCMPG, DCMPL, DCMPG, IRETURN, ARRAYLENGTH -> JavaIntType
        LCONST_0, LCONST_1, LALOAD, LLOAD, LSTORE, LADD, LSUB, LMUL, LDIV, LREM, LNEG, LSHL, LSHR, LUSHR, LAND, LOR,
        LXOR, I2L, F2L, D2L, LRETURN -> JavaLongType
        FCONST_0, FCONST_1, FCONST_2, FALOAD, FLOAD, FSTORE, FADD, FSUB, FMUL, FDIV, FREM, FNEG, I2F, L2F, D2F, FRETURN
        -> JavaFloatType
        DCONST_0, DCONST_1, DALOAD, DLOAD, DSTORE, DADD, DSUB, DMUL, DDIV, DREM, DNEG, I2D, L2D, F2D, DRETURN
        -> JavaDoubleType
        // BALOAD also reads boolean arrays in the JVM, but it is always typed as byte here.
        BALOAD, I2B -> JavaByteType
        CALOAD, I2C -> JavaCharType
        SALOAD, I2S, JSR -> JavaShortType
        else -> throw IllegalStateException("Unable to determine type for opcode: ${describe(opcode)}")
    }

    // Operand stack size: long and double take two slots, void none.
    fun sizeOf(type: Type): Int = when (type) {
        is JavaLongType, is JavaDoubleType -> 2
        is JavaVoidType -> 0
        else -> 1
    }

    /**
     * Same rule for a runtime value: sizeOf(5L) and sizeOf(2.0) give 2, sizeOf(Unit) gives 0, and
     * any other object, such as an Int or a String, gives 1.
     */
    fun sizeOf(value: Any): Int = when (value) {
        is Long, is Double -> 2
        is Unit -> 0
        else -> 1
    }

    /**
     * Decodes the operand of NEWARRAY into its element type; reference arrays have no code here,
     * and any unknown code throws.
     */
    fun arrayElementTypeOf(typeCode: Int): Type = when (typeCode) {
        T_BOOLEAN -> JavaBooleanType
        T_CHAR -> JavaCharType
        T_FLOAT -> JavaFloatType
        T_DOUBLE -> JavaDoubleType
        T_BYTE -> JavaByteType
        T_SHORT -> JavaShortType
        T_INT -> JavaIntType
        T_LONG -> JavaLongType
        else -> throw IllegalStateException("Unable to determine element-type for array type-code: $typeCode")
    }

    /**
     * Folds the typed variants of each arithmetic, bitwise and shift opcode into one operator, so
     * the operand type has to come from typeOf. Each conditional jump maps to the comparison it
     * tests; the one-operand forms such as IFEQ and IFNULL compare against an implicit zero or
     * null that the operator does not carry.
     */
    fun operatorOf(opcode: Int): BoneOperator = when (opcode) {
        IADD, LADD, FADD, DADD -> BoneOperators.ADDITION
        ISUB, LSUB, FSUB, DSUB -> BoneOperators.SUBTRACTION
        IMUL, LMUL, FMUL, DMUL -> BoneOperators.MULTIPLY
        IDIV, LDIV, FDIV, DDIV -> BoneOperators.DIVISION
        IREM, LREM, FREM, DREM -> BoneOperators.REMAINDER
        INEG, LNEG, FNEG, DNEG -> BoneOperators.UNARY_MINUS
        ISHL, LSHL -> BoneOperators.SIGNED_LEFT_SHIFT
        ISHR, LSHR -> BoneOperators.SIGNED_RIGHT_SHIFT
        IUSHR, LUSHR -> BoneOperators.UNSIGNED_RIGHT_SHIFT
        IAND, LAND -> BoneOperators.BITWISE_AND
        IOR, LOR -> BoneOperators.BITWISE_INCLUSIVE_OR
        IXOR, LXOR -> BoneOperators.BITWISE_EXCLUSIVE_OR
        LCMP -> BoneOperators.COMPARE
        // FCMPL and FCMPG differ only when an operand is NaN: the L form pushes -1 and the G form
        // 1, which is why they get separate operators.
        FCMPL, DCMPL -> BoneOperators.COMPARE_L
        FCMPG, DCMPG -> BoneOperators.COMPARE_G
        IF_ICMPEQ, IF_ACMPEQ, IFNULL, IFEQ -> BoneOperators.EQUAL_TO
        IF_ICMPNE, IF_ACMPNE, IFNONNULL, IFNE -> BoneOperators.NOT_EQUAL_TO
        IF_ICMPLT, IFLT -> BoneOperators.LESS_THAN
        IF_ICMPGE, IFGE -> BoneOperators.GREATER_THAN_OR_EQUALS
        IF_ICMPGT, IFGT -> BoneOperators.GREATER_THAN
        IF_ICMPLE, IFLE -> BoneOperators.LESS_THAN_OR_EQUALS
        INVOKEVIRTUAL -> BoneOperators.INVOKE_VIRTUAL
        INVOKESPECIAL -> BoneOperators.INVOKE_SPECIAL
        INVOKESTATIC -> BoneOperators.INVOKE_STATIC
        INVOKEINTERFACE -> BoneOperators.INVOKE_INTERFACE
        INVOKEDYNAMIC -> BoneOperators.INVOKE_DYNAMIC
        else -> throw IllegalStateException("Unable to determine operator for opcode: ${describe(opcode)}")
    }

    /**
     * ATHROW is not counted as a return; isReturnNonVoid is this set without RETURN.
     */
    fun isReturn(opcode: Int): Boolean = when (opcode) {
        IRETURN, LRETURN, FRETURN, DRETURN, ARETURN, RETURN -> true
        else -> false
    }

    fun isReturnNonVoid(opcode: Int): Boolean = when (opcode) {
        IRETURN, LRETURN, FRETURN, DRETURN, ARETURN -> true
        else -> false
    }

    fun invokeKindOf(opcode: Int): InvokeKind = when (opcode) {
        INVOKEVIRTUAL -> InvokeKinds.VIRTUAL_KIND
        INVOKESPECIAL -> InvokeKinds.SPECIAL_KIND
        INVOKESTATIC -> InvokeKinds.STATIC_KIND
        INVOKEINTERFACE -> InvokeKinds.INTERFACE_KIND
        INVOKEDYNAMIC -> InvokeKinds.DYNAMIC_KIND
        else -> throw IllegalStateException("Unable to determine invoke-kind for opcode: ${nameOf(opcode)}")
    }
}
