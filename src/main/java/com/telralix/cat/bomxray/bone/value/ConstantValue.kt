/*
 * Value of kind constant that pairs a Type with the Literal it holds. Two nodes are equal when
 * both type and literal match, for example the same type with IntLiteral(1).
 */
package com.telralix.cat.bomxray.bone.value

import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type
import java.util.Objects

/**
 * A value representing a constant, like "a string" or 123.
 */
@Node(BoneValue.LABEL)
class ConstantValue(type: Type, val literal: Literal<*>) : BoneValue(BoneValue.Kind.constant, type) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class check keeps equals symmetric. Kind needs no comparison because it is
        // always constant here.
        if (javaClass != other?.javaClass) return false
        other as ConstantValue
        if (type != other.type) return false
        if (literal != other.literal) return false
        return true
    }

    override fun hashCode() = Objects.hash(type, literal)

    override fun toString() = ToStringBuilder.create(this).add("kind", kind).add("type", type).add("literal", literal).build()
}
