/*
 * Supplies, when invoked, a message showing the value given as return type.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.value.BoneValue

internal class AddReturnTypeMessage(private val value: BoneValue) : () -> String {

    override fun invoke(): String = "Add return-type: $value"
}
