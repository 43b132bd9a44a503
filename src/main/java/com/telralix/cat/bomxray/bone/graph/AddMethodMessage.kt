/*
 * Supplies, when invoked, a message naming the method being added.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.BoneMethod

internal class AddMethodMessage(private val method: BoneMethod) : () -> String {

    override fun invoke(): String = "Add method: $method"
}
