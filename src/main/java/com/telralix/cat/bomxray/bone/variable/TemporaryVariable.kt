/*
 * Variable node for a temporary, told apart by unique. Its symbol is built here with kind TEMP.
 */
package com.telralix.cat.bomxray.bone.variable

import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type

@Node(BoneVariable.LABEL)
/**
 * A temporary variable, told apart by [unique].
 */
class TemporaryVariable(type: Type, val unique: Int, name: String) : BoneVariable(type, name) {
    /**
     * Temporaries sharing name and type get equal symbols, because BoneSymbol is a data class and
     * leaves unique out.
     */
    override val symbol: BoneSymbol = BoneSymbol(BoneSymbol.Kind.TEMP, name, type)

    override fun toString() = ToStringBuilder.create(this).add("kind", kind).add("type", type).add("name", name).add("unique", unique).build()
}
