/*
 * Runs added steps one after another, blocking the caller until all finish or one fails. Each step
 * runs as a job launched on a shared scope under the pipeline-wide timeout. It gets a context
 * carrying the pipeline's attributes and base dispatcher. An exception from a step is rethrown
 * once its job ends, so later steps never start.
 */
package com.telralix.cat.bomxray.common.step

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import mu.KotlinLogging

class StepPipeline(
    internal val attributes: StepAttributes,
    internal val dispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    var concurrencyLimit: Int = CONCURRENCY_UNLIMITED
        set(value) {
            // Zero and other negatives throw IllegalArgumentException.
            require(value > 0 || value == CONCURRENCY_UNLIMITED)
            field = value
        }
    var timeout: Duration = Duration.INFINITE

    private val steps: MutableList<Step> = mutableListOf()
    /**
     * Built once on first use, so concurrencyLimit must be set before the first execute; a limit
     * of 4 lets at most 4 tasks of this scope run in parallel.
     */
    internal val scope: CoroutineScope by lazy {
        val dispatcher = if (concurrencyLimit != CONCURRENCY_UNLIMITED) {
            dispatcher.limitedParallelism(concurrencyLimit)
        } else {
            dispatcher
        }
        CoroutineScope(dispatcher)
    }

    fun add(step: Step) {
        steps.add(step)
    }

    /**
     * Execute all steps sequentially, cancel successive steps if any step fails.
     */
    fun execute() {
        runBlocking {
            steps.forEach { step ->
                val context = object : StepContext {
                    override val attributes: StepAttributes = this@StepPipeline.attributes
                    // The base dispatcher is passed here, not the limited one behind scope.
                    override val dispatcher: CoroutineDispatcher = this@StepPipeline.dispatcher
                }
                var failure: Throwable? = null
                // Exceeding timeout throws TimeoutCancellationException out of execute;
                // Duration.INFINITE sets no limit.
                withTimeout(timeout) {
                    val job = scope.launch {
                        try {
                            step.execute(context)
                        } catch (t: Throwable) {
                            log.debug(t) { "Step failed: $step" }
                            // Catching here keeps the failure from cancelling the scope's Job,
                            // which later launches still need.
                            failure = t
                        }
                    }
                    try {
                        job.join()
                    } finally {
                        // Stops the step if join was interrupted by the timeout.
                        job.cancel()
                    }
                }
                failure?.let { throw it }
            }
        }
    }

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
