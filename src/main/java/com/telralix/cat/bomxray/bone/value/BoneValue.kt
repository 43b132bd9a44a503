/*
 * Abstract base for graph nodes under the "Value" label, each carrying a Kind and a Type. Every
 * instance, whatever its subclass, is tagged with DataTags.PREFIX during construction, and
 * toString prints its kind and type.
 */
package com.telralix.cat.bomxray.bone.value

import com.telralix.cat.bomxray.bone.graph.DataTags
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.jackson.JacksonSerializable
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode
import com.telralix.cat.bomxray.skeleton.type.Type

@Node(BoneValue.LABEL)
/**
 * Base class for
 *
 * - [com.telralix.cat.bomxray.bone.variable.BoneVariable]
 * - [ConstantValue]
 * - [NullValue]
 * - [ReferenceValue]
 * - [ExceptionValue]
 * - expression values.
 */
abstract class BoneValue protected constructor(val kind: Kind, val type: Type) : SkeletonNode(), JacksonSerializable {
    /**
     * These names are used exactly as written, in lower case. NullValue reuses constant instead of
     * having a kind of its own.
     */
    enum class Kind {
        variable, exception, constant, reference, expression
    }

    companion object {
        const val LABEL: String = "Value"
    }

    init {
        this.tag(DataTags.PREFIX)
    }

    override fun toString() = ToStringBuilder.create(this).add("kind", kind).add("type", type).build()
}
