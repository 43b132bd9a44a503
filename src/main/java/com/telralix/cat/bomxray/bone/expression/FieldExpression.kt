package com.telralix.cat.bomxray.bone.expression

import com.telralix.cat.bomxray.bone.value.BoneValue
import com.telralix.cat.bomxray.common.Objects
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.FieldSignature

/**
 * Expression value derived from a field.
 * @property owner The value object the field belongs to.
 * @property signature Reference to the underlying field.
 */
@Node("Expression")
class FieldExpression(
    val owner: BoneValue,
    val signature: FieldSignature,
) : BoneExpression(signature.descriptor.type, BoneOperators.FIELD, listOf(owner)) {
    /**
     * Values are listed by identity rather than rendered in full, since the owner is also one of
     * the values and is printed separately below. The expression type is the field descriptor's
     * type.
     */
    override fun toString() = ToStringBuilder.create(this)
        .add("kind", kind)
        .add("type", type)
        .add("operator", operator)
        .add("values", values.joinToString { Objects.identifyOf(it) })
        .add("arity", arity)
        .add("owner", owner)
        .add("signature", signature)
        .build()
}
