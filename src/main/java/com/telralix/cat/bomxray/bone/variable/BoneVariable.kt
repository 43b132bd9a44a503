package com.telralix.cat.bomxray.bone.variable

import com.telralix.cat.bomxray.bone.value.BoneValue
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type

@Node(BoneVariable.LABEL)
/**
 * A `BoneVariable` represents a method variable, such as `this`, a parameter, a local or a temporary variable.
 */
abstract class BoneVariable protected constructor(type: Type, val name: String) : BoneValue(BoneValue.Kind.variable, type) {
    abstract val symbol: BoneSymbol
    companion object {
        const val LABEL: String = "Variable"
    }
}
