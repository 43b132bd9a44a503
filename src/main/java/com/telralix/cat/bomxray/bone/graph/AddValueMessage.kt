/*
 * Supplies, when invoked, a message naming the value being added.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.value.BoneValue

internal class AddValueMessage(private val value: BoneValue) : () -> String {

    override fun invoke(): String = "Add value: $value"
}
