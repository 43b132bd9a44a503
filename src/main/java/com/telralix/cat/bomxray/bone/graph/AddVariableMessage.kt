/*
 * Supplies, when invoked, a message naming a variable and its metadata; null metadata prints as
 * "metadata=null".
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.LocalVariableMetadata
import com.telralix.cat.bomxray.bone.variable.BoneVariable

internal class AddVariableMessage(private val variable: BoneVariable, private val metadata: LocalVariableMetadata?) : () -> String {

    override fun invoke(): String = "Add variable: $variable, metadata=$metadata"
}
