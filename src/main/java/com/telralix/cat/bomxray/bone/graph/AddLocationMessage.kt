/*
 * Supplies a message pairing a label with its location, formatted only when invoked.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.statement.BoneLocation

internal class AddLocationMessage(private val label: BoneLabel, private val location: BoneLocation) : () -> String {

    override fun invoke(): String = "Add location: $label: $location"
}
