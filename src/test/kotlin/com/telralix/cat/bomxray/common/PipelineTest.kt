package com.telralix.cat.bomxray.common

import com.telralix.cat.bomxray.common.step.Step
import com.telralix.cat.bomxray.common.step.StepAttributes
import com.telralix.cat.bomxray.common.step.StepContext
import com.telralix.cat.bomxray.common.step.StepPipeline
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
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
}
