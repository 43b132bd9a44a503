package com.telralix.cat.bomxray.common

import com.telralix.cat.bomxray.common.rule.Rule
import com.telralix.cat.bomxray.common.rule.RuleContext
import com.telralix.cat.bomxray.common.rule.RuleResults
import com.telralix.cat.bomxray.common.rule.RulesTask
import com.telralix.cat.bomxray.common.step.Step
import com.telralix.cat.bomxray.common.step.StepAttributes
import com.telralix.cat.bomxray.common.step.StepContext
import com.telralix.cat.bomxray.common.step.StepPipeline
import com.telralix.cat.bomxray.common.task.TaskManager
import java.util.concurrent.Executors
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
        pipeline.add(step { seen += it.attributes.require<String>() })
        pipeline.add(step { error("broken") })
        pipeline.add(step { seen += "after failure" })

        val failure = assertThrows(IllegalStateException::class.java) { pipeline.execute() }

        assertEquals("broken", failure.message)
        assertEquals(listOf("first"), seen)
    }

    @Test
    fun `rules run as tasks stop at their first failure and record errors`() {
        val passing = object : Rule {
            override fun apply(context: RuleContext) {}
        }
        val failing = object : Rule {
            override fun apply(context: RuleContext) {
                context.failure("first")
                context.failure("second")
            }
        }
        val erroring = object : Rule {
            override fun apply(context: RuleContext) = error("broken")
        }
        var summary: RuleResults? = null

        TaskManager.Builder()
            .executor(Executors.newFixedThreadPool(2))
            .task(RulesTask(listOf(passing, failing, erroring), summarizer = { summary = it }))
            .build()
            .run()

        val results = summary!!.results.associateBy { it.rule }
        assertEquals(3, results.size)
        assertTrue(results.getValue(passing).success)
        assertEquals(listOf("first"), results.getValue(failing).failures)
        assertEquals("broken", results.getValue(erroring).errors.single().message)
    }
}
