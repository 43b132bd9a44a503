/*
 * Supplies, when invoked, a message showing the left and right values of an assignment.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.value.BoneValue

internal class RecordAssignStatementMessage(private val lhs: BoneValue, private val rhs: BoneValue) : () -> String {

    override fun invoke(): String = "Record assign-statement: LHS=$lhs RHS=$rhs"
}
