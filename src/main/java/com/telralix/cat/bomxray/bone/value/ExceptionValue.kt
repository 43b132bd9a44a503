/*
 * Value of kind exception, typed by the exception's Type and tied to the BoneLabel of its handler.
 * It keeps identity equality, unlike ConstantValue.
 */
package com.telralix.cat.bomxray.bone.value

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type

/**
 * Represents an exception received by the exception [handler].
 */
@Node(BoneValue.LABEL)
class ExceptionValue(type: Type, val handler: BoneLabel) : BoneValue(BoneValue.Kind.exception, type) {
    override fun toString() = ToStringBuilder.create(this).add("kind", kind).add("type", type).add("handler", handler).build()
}
