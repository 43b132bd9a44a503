/*
 * Supplies, when invoked, a message naming the given label being added.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.label.BoneLabel

internal class AddLabelMessage(private val label: BoneLabel) : () -> String {

    override fun invoke(): String = "Add label: $label"
}
