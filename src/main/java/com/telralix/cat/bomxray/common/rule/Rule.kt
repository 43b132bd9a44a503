package com.telralix.cat.bomxray.common.rule

/**
 * Represents a single rule to be applied by a [RuleRunner].
 */
internal interface Rule {
    /**
     * Apply this rule.
     */
    fun apply(context: RuleContext)
}
