package com.telralix.cat.bomxray.common.rule

import com.telralix.cat.bomxray.common.task.TaskAttributes

/**
 * Provides access to a [Rule] context.
 */
internal interface RuleContext {
    /**
     * Provides access to task attributes.
     */
    val attributes: TaskAttributes

    /**
     * Provides access to the result of the rule execution.
     */
    val result: RuleResult

    /**
     * Records a failure and fails the current rule.
     */
    fun failure(reason: String)

    /**
     * Aborts the current rule.
     */
    fun abort(): Nothing

    /**
     * Records a failure and aborts the current rule.
     *
     * @see failure
     * @see abort
     */
    fun failAndAbort(reason: String): Nothing
}
