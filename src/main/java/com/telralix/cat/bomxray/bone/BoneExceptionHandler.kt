/*
 * A graph node for one exception table entry: the caught type, the label where the handler starts,
 * the protected scope and whether it catches everything. It is a plain class rather than a data
 * class, so two entries with the same fields stay distinct nodes. toString lists all four fields.
 */
package com.telralix.cat.bomxray.bone

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.label.BoneScope
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.jackson.JacksonSerializable
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode
import com.telralix.cat.bomxray.skeleton.type.Type

/**
 * One try/catch entry: exceptions of the [type] thrown in the [scope] go to the [label]. A catch-all entry (as for
 * `finally`) is [finally] and catches Throwable. Equal only to itself.
 */
@Node(BoneExceptionHandler.LABEL)
class BoneExceptionHandler(
    val type: Type,
    val label: BoneLabel,
    val scope: BoneScope,
    val finally: Boolean,
) : SkeletonNode(), JacksonSerializable {
    override fun toString() = ToStringBuilder.create(this)
        .add("type", type)
        .add("label", label)
        .add("scope", scope)
        .add("finally", finally)
        .build()

    companion object {
        // This is the node label the @Node annotation gives the class in the graph schema.
        const val LABEL = "ExceptionHandler"
    }
}
