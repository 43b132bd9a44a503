/*
 * Runs the optional contextulizer, stores a fresh RuleResults on the task context, submits one
 * RuleRunner per rule, joins, then passes the collected results to the summarizer if one is set.
 */
package com.telralix.cat.bomxray.common.rule

import com.telralix.cat.bomxray.common.task.Task
import com.telralix.cat.bomxray.common.task.TaskContext
import mu.KotlinLogging

/**
 * Applies a list of [Rule]s.
 */
internal open class RulesTask(
    private val rules: List<Rule>,
    private val contextulizer: ((TaskContext) -> Unit)? = null,
    private val summarizer: RuleResultSummarizer? = BasicRuleResultSummarizer()
) : Task {

    companion object {
        private val log = KotlinLogging.logger {}
    }

    override fun run(context: TaskContext) {
        log.debug { "Applying ${rules.size} rules" }

        contextulizer?.invoke(context)

        // This is set before any runner is submitted, because each RuleRunner requires this
        // attribute when it runs.
        val results = RuleResults()
        context.attributes.set(results)

        rules.forEach { rule ->
            context.submit(RuleRunner(rule))
        }

        context.join()

        summarizer?.summarize(results)
    }
}
