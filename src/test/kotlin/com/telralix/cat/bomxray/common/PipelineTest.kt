/*
 * Checks how StepPipeline runs the steps added to it when execute is called: they run one after
 * another and all read and write the StepAttributes given to the constructor. An exception from a
 * step, or a step that outlasts the pipeline timeout, ends the run and reaches the caller of
 * execute. The step helper wraps a plain lambda as a suspend Step so each test can build its
 * pipeline inline.
 */
package com.telralix.cat.bomxray.common

import com.telralix.cat.bomxray.common.step.Step
import com.telralix.cat.bomxray.common.step.StepAttributes
import com.telralix.cat.bomxray.common.step.StepContext
import com.telralix.cat.bomxray.common.step.StepPipeline
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.awaitCancellation
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PipelineTest {
    private fun step(block: (StepContext) -> Unit) = object : Step {
        override suspend fun execute(context: StepContext) = block(context)
    }

    @Test
    fun `steps run in order over shared attributes and a failing step stops the rest`() {
        val seen = mutableListOf<String>()
        val pipeline = StepPipeline(StepAttributes())
        pipeline.add(step { it.attributes.put("first") })
        // require<String>() finds the value the first step put by its type, so this step only sees
        // "first" if attributes are shared between steps.
        pipeline.add(step { seen += it.attributes.require<String>() })
        pipeline.add(step { error("broken") })
        pipeline.add(step { seen += "after failure" })

        val failure = assertThrows(IllegalStateException::class.java) { pipeline.execute() }

        assertEquals("broken", failure.message)
        // Only "first" is recorded, which shows both that the second step saw the first step's
        // value and that the step after the failing one never ran.
        assertEquals(listOf("first"), seen)
    }

    @Test
    fun `a step that outlasts the timeout is cancelled`() {
        val cancelled = CountDownLatch(1)
        // The timeout is set before execute, so it applies to the step below, which never finishes
        // without cancellation.
        val pipeline = StepPipeline(StepAttributes()).apply { timeout = 100.milliseconds }
        pipeline.add(object : Step {
            override suspend fun execute(context: StepContext) {
                try {
                    // awaitCancellation suspends until the coroutine is cancelled, so this step
                    // can only end when the timeout cancels it.
                    awaitCancellation()
                } finally {
                    // The latch is counted down only when cancellation reaches the step, so the
                    // await below tells a cancelled step apart from one that was merely abandoned.
                    cancelled.countDown()
                }
            }
        })

        assertThrows(TimeoutCancellationException::class.java) { pipeline.execute() }
        // Five seconds bounds the wait so a step that is never cancelled fails the test instead of
        // hanging it.
        assertTrue(cancelled.await(5, TimeUnit.SECONDS))
    }
}
