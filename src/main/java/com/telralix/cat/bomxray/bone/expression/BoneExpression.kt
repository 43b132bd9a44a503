/*
 * An expression node of the bone model, typed as a BoneValue of kind expression. Its arity is
 * computed from the number of operands, and it uses identity equality.
 */
package com.telralix.cat.bomxray.bone.expression

import com.telralix.cat.bomxray.bone.value.BoneValue
import com.telralix.cat.bomxray.common.Objects
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type

/**
 * A value computed by the [operator] from the operand [values]. Equal only to itself.
 */
@Node("Expression")
open class BoneExpression(
    type: Type,
    val operator: BoneOperator,
    val values: List<BoneValue>,
) : BoneValue(BoneValue.Kind.expression, type) {
    enum class Arity { NULLARY, UNARY, BINARY, TERNARY, NARY }

    /**
     * For example, an ADDITION with two values is BINARY, and an invocation with four values is
     * NARY. No values gives NULLARY.
     */
    val arity: Arity
        get() = when (values.size) {
            0 -> Arity.NULLARY
            1 -> Arity.UNARY
            2 -> Arity.BINARY
            3 -> Arity.TERNARY
            else -> Arity.NARY
        }

    /**
     * Each operand is written through Objects.identifyOf instead of its own toString.
     */
    override fun toString() = ToStringBuilder.create(this)
        .add("kind", kind)
        .add("type", type)
        .add("operator", operator)
        .add("values", values.joinToString { Objects.identifyOf(it) })
        .add("arity", arity)
        .build()
}
