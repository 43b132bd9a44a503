/*
 * Reports failed rules as warnings, one per result whose success flag is false; successful results
 * produce no output.
 */
package com.telralix.cat.bomxray.common.rule

import mu.KotlinLogging

/**
 * Logs each rule that failed or raised an error.
 */
internal class BasicRuleResultSummarizer : RuleResultSummarizer {
    override fun summarize(results: RuleResults) {
        results.results.filterNot { it.success }.forEach {
            log.warn { "Rule ${it.rule.javaClass.simpleName} failed: failures=${it.failures}, errors=${it.errors}" }
        }
    }

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
