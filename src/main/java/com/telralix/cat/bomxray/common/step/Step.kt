/*
 * Defines a suspendable unit of work that runs against a StepContext.
 */
package com.telralix.cat.bomxray.common.step

interface Step {

    suspend fun execute(context: StepContext)
}
