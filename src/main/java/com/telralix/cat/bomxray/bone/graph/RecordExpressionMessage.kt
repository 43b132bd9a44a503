package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.expression.BoneExpression

/**
 * Message used when reporting information about an expression analyzed in the
 * execution graph.
 */
private class RecordExpressionMessage(private val expression: BoneExpression) : () -> Any? {
    /**
     * Formats lazily on invoke, relying on the expression's toString only when the message is
     * actually logged.
     */
    override fun invoke(): Any = "Record expression: $expression"
}
