/*
 * Runs one rule as a task: it builds a RuleResult and a RuleContext whose failure and abort calls
 * write into it, applies the rule, then appends the result to the RuleResults attribute that
 * RulesTask sets before submitting runners. Aborts end the rule quietly, while any other throwable
 * is kept as an error.
 */
package com.telralix.cat.bomxray.common.rule

import com.telralix.cat.bomxray.common.task.Task
import com.telralix.cat.bomxray.common.task.TaskAttributes
import com.telralix.cat.bomxray.common.task.TaskContext
import mu.KotlinLogging

/**
 * Allow for [Rule]s to be run.
 */
internal class RuleRunner(private val rule: Rule) : Task {
    companion object {
        private val log = KotlinLogging.logger {}
    }

    private val name: String = rule.javaClass.simpleName

    /**
     * If configured the rule runner will abort the rule on first failure.
     *
     * @see AbortNotification
     */
    private val failFast = true

    override fun run(context: TaskContext) {
        val summary = context.attributes.require<RuleResults>()

        val ruleResult = RuleResult(rule = rule)

        val ruleContext = object : RuleContext {
            override val attributes: TaskAttributes = context.attributes

            override val result: RuleResult = ruleResult

            override fun failure(reason: String) {
                ruleResult.failures += reason

                // TODO: Consider ignoring failure info until abort?

                if (failFast) {
                    abort()
                }
            }

            override fun abort(): Nothing {
                log.debug { "Aborting: $name" }
                throw AbortNotification()
            }

            override fun failAndAbort(reason: String): Nothing {
                // failure already throws while failFast is true, so this abort call is only
                // reached if failFast is false.
                failure(reason)
                abort()
            }
        }

        try {
            log.debug { "Applying: $name" }
            rule.apply(ruleContext)
        } catch (n: AbortNotification) {
            log.debug { "Aborted: $name" }
        } catch (t: Throwable) {
            ruleResult.errors += t
        }

        summary.results.add(ruleResult)
    }

    override fun toString(): String {
        return rule::class.java.simpleName
    }
}
