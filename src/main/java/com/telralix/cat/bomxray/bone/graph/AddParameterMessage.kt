/*
 * Supplies, when invoked, a message naming the parameter variable being added.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.variable.BoneVariable

internal class AddParameterMessage(private val param: BoneVariable) : () -> String {

    override fun invoke(): String = "Add parameter: $param"
}
