/*
 * A single-method interface, so a lambda can serve as a summarizer.
 */
package com.telralix.cat.bomxray.common.rule

/**
 * Summarizes the results of a [RulesTask].
 */
internal fun interface RuleResultSummarizer {
    fun summarize(results: RuleResults)
}
