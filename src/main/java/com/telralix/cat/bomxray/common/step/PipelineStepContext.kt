/*
 * Backs a step context with the attributes of its pipeline.
 */
package com.telralix.cat.bomxray.common.step

internal class PipelineStepContext(pipeline: StepPipeline) : StepContext {
  override val attributes = pipeline.attributes
}
