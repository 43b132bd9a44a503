/*
 * Holds the fixed set of expression operators and looks one up by its name. Each constant
 * registers itself in the private list while the object initialises, and asFactory searches that
 * list.
 */
package com.telralix.cat.bomxray.bone.expression

import java.util.function.Function

/**
 * The operators of bone expressions.
 */
object BoneOperators {
    /**
     * This list must be declared above the constants, because object properties initialise in
     * textual order and operator() appends to it. If it came later, it would still be null when
     * the first constant registers.
     */
    private val operators = mutableListOf<BoneOperator>()

    /**
     * Creates the operator and records it; asFactory can only find operators made through this
     * function.
     */
    private fun operator(name: String) = BoneOperator(name).also { operators += it }

    /**
     * Arithmetic and bitwise operators, one for each operation.
     */
    val ADDITION = operator("ADDITION")
    val SUBTRACTION = operator("SUBTRACTION")
    val MULTIPLY = operator("MULTIPLY")
    val DIVISION = operator("DIVISION")
    val REMAINDER = operator("REMAINDER")
    val UNARY_MINUS = operator("UNARY_MINUS")
    val SIGNED_LEFT_SHIFT = operator("SIGNED_LEFT_SHIFT")
    val SIGNED_RIGHT_SHIFT = operator("SIGNED_RIGHT_SHIFT")
    val UNSIGNED_RIGHT_SHIFT = operator("UNSIGNED_RIGHT_SHIFT")
    val BITWISE_AND = operator("BITWISE_AND")
    val BITWISE_INCLUSIVE_OR = operator("BITWISE_INCLUSIVE_OR")
    val BITWISE_EXCLUSIVE_OR = operator("BITWISE_EXCLUSIVE_OR")

    /** LCMP; the L and G forms differ only in the result for NaN. */
    val COMPARE = operator("COMPARE")
    val COMPARE_L = operator("COMPARE_L")
    val COMPARE_G = operator("COMPARE_G")
    /**
     * The comparison operators, such as those behind conditional jumps.
     */
    val EQUAL_TO = operator("EQUAL_TO")
    val NOT_EQUAL_TO = operator("NOT_EQUAL_TO")
    val LESS_THAN = operator("LESS_THAN")
    val LESS_THAN_OR_EQUALS = operator("LESS_THAN_OR_EQUALS")
    val GREATER_THAN = operator("GREATER_THAN")
    val GREATER_THAN_OR_EQUALS = operator("GREATER_THAN_OR_EQUALS")

    /**
     * One operator for each kind of JVM invoke instruction.
     */
    val INVOKE_VIRTUAL = operator("INVOKE_VIRTUAL")
    val INVOKE_SPECIAL = operator("INVOKE_SPECIAL")
    val INVOKE_STATIC = operator("INVOKE_STATIC")
    val INVOKE_INTERFACE = operator("INVOKE_INTERFACE")
    val INVOKE_DYNAMIC = operator("INVOKE_DYNAMIC")

    /**
     * Object creation, type tests, array access and field reads.
     */
    val NEW = operator("NEW")
    val NEW_ARRAY = operator("NEW_ARRAY")
    val NEW_MULTIARRAY = operator("NEW_MULTIARRAY")
    val CAST = operator("CAST")
    val INSTANCE_OF = operator("INSTANCE_OF")
    val ARRAY_LENGTH = operator("ARRAY_LENGTH")
    val ARRAY_LOAD = operator("ARRAY_LOAD")
    val FIELD = operator("FIELD")

    /**
     * The operator of a name, as the operator serializer writes it; throws for an unknown name.
     */
    fun asFactory(): Function<String, BoneOperator> =
        Function { name -> requireNotNull(operators.firstOrNull { it.name == name }) { "Unknown operator: $name" } }
}
