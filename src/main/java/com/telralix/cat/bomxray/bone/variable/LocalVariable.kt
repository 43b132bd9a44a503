/*
 * Variable node for a named local, carrying the BoneSymbol it is given and an index. toString adds
 * name and index to kind and type.
 */
package com.telralix.cat.bomxray.bone.variable

import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type

@Node(BoneVariable.LABEL)
/**
 * A named local variable with its index.
 */
class LocalVariable(override val symbol: BoneSymbol, type: Type, name: String, val index: Int) : BoneVariable(type, name) {
    override fun toString() = ToStringBuilder.create(this).add("kind", kind).add("type", type).add("name", name).add("index", index).build()
}
