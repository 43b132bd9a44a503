/*
 * Supplies a message pairing a statement with the label it is added under, formatted only when
 * invoked.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.statement.BoneStatement

internal class AddStatementMessage(private val label: BoneLabel, private val statement: BoneStatement) : () -> String {

    override fun invoke(): String = "Add statement: $label: $statement"
}
