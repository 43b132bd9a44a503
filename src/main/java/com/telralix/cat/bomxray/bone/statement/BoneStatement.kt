/*
 * Base of every statement node: each subclass supplies the values it uses and, when control never
 * continues, overrides fallsThrough. The block and location fields start null and are filled in
 * from outside. toString names values by class and identity hash, not by content.
 */
package com.telralix.cat.bomxray.bone.statement

import com.fasterxml.jackson.annotation.JsonIgnore
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.value.BoneValue
import com.telralix.cat.bomxray.common.Objects
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode

/**
 * A statement of a block. Equal only to itself, so equal-looking statements (two `goto L3`) stay apart.
 */
@Node(BoneStatement.LABEL)
abstract class BoneStatement : SkeletonNode() {
    /**
     * The label of the block, set when the statement is added to it.
     */
    var block: BoneLabel? = null

    /**
     * The source location of the block, set when the graph is built.
     */
    var location: BoneLocation? = null

    /**
     * The values the statement refers to.
     */
    @get:JsonIgnore
    abstract val values: List<BoneValue>

    /**
     * False when control never goes on to the next statement (goto, return, throw, switch).
     */
    open val fallsThrough: Boolean
        get() = true

    /**
     * Uses identifyOf for each value, so no value's own toString is called; two statements holding
     * equal-looking values still print differently.
     */
    override fun toString() = ToStringBuilder.create(this)
        .add("block", block)
        .add("values", values.joinToString { Objects.identifyOf(it) })
        .build()

    companion object {
        const val LABEL = "Statement"
    }
}
