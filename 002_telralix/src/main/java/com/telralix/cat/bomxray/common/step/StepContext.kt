/*
 * Exposes a read-only StepAttributes property to whatever holds this context.
 */
package com.telralix.cat.bomxray.common.step

interface StepContext {
  val attributes: StepAttributes
}
