/*
 * Turns a variable's kind and a caller-supplied unique number into a name made of a configured
 * prefix, separator and that number, while the receiver always gets one fixed name.
 */
package com.telralix.cat.bomxray.bone.variable.naming

import com.telralix.cat.bomxray.bone.variable.BoneSymbol
import com.telralix.cat.bomxray.skeleton.type.Type

class SimpleVariableNameStrategy(private val config: Builder) : VariableNameStrategy {

    /**
     * Only kind and unique shape the name, and index and type are ignored; with the defaults, a
     * PARAM with unique 3 becomes "param_3", and any kind other than THIS or PARAM uses the local
     * prefix.
     */
    override fun createLocalName(index: Int, type: Type, kind: BoneSymbol.Kind, unique: Int): String =
        if (kind == BoneSymbol.Kind.THIS)
            config.thisName
        else
            "${
                if (kind == BoneSymbol.Kind.PARAM)
                    config.paramPrefix
                else
                    config.localPrefix
            }${config.prefixSeparator}$unique"

    override fun createTemporaryName(type: Type, unique: Int): String =
        "${config.temporaryPrefix}${config.prefixSeparator}$unique"

    data class Builder(
        var thisName: String = "this",
        var paramPrefix: String = "param",
        var localPrefix: String = "local",
        var temporaryPrefix: String = "temp",
        var prefixSeparator: String = "_"
    ) {
        /**
         * Passes a copy, so later edits to this Builder leave strategies it already built
         * unchanged.
         */
        fun build() = SimpleVariableNameStrategy(copy())
    }

}
