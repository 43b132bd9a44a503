package com.telralix.cat.bomxray.bone.expression

import com.telralix.cat.bomxray.bone.value.BoneValue
import com.telralix.cat.bomxray.common.Objects
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.MethodInvoke

/**
 * Expression value derived from a standard method invocation.
 * @property invoke Reference to the underlying method invocation.
 * @property receiver Reference to the value object the method was invoked on.
 */
@Node("Expression")
class StandardInvokeExpression(
    operator: BoneOperator,
    val invoke: MethodInvoke,
    val receiver: BoneValue,
    values: List<BoneValue>,
) : BoneExpression(invoke.signature.descriptor.returns, operator, values), InvokeExpression {
    /**
     * The expression type is the invoked method's declared return type. The receiver is not forced
     * into the values list here, so whether it appears there depends on what the caller passes;
     * values are printed by identity only.
     */
    override fun toString() = ToStringBuilder.create(this)
        .add("kind", kind)
        .add("type", type)
        .add("operator", operator)
        .add("values", values.joinToString { Objects.identifyOf(it) })
        .add("arity", arity)
        .add("invoke", invoke)
        .add("receiver", receiver)
        .build()
}
