/*
 * Wraps a call expression as a statement, whose single value is that whole expression.
 */
package com.telralix.cat.bomxray.bone.statement

import com.telralix.cat.bomxray.bone.expression.StandardInvokeExpression
import com.telralix.cat.bomxray.bone.value.BoneValue

/**
 * A call whose result is not used (a void call).
 */
class InvokeStatement(val expression: StandardInvokeExpression) : BoneStatement() {
    override val values: List<BoneValue>
        get() = listOf(expression)
}
