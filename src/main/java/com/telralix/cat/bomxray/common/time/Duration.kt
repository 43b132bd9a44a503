/*
 * Blocks the calling thread for a Kotlin Duration, truncated to whole milliseconds.
 */
package com.telralix.cat.bomxray.common.time

import kotlin.time.Duration
import kotlin.time.DurationUnit

fun Duration.sleep() {
    Thread.sleep(this.toLong(DurationUnit.MILLISECONDS))
}
