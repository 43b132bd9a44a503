package com.telralix.cat.bomxray.common.rule

/**
 * Results returned from a [Rule].
 */
internal class RuleResult(val rule: Rule) {
    /**
     * A rule may record several failures when not aborting on the first one.
     */
    val failures: MutableList<String> = mutableListOf()

    /**
     * Holds throwables raised by the rule other than abort signals.
     */
    val errors: MutableList<Throwable> = mutableListOf()

    /**
     * `true` if the rule succeeded (no failures or errors).
     */
    val success: Boolean get() = failures.isEmpty() && errors.isEmpty()
}
