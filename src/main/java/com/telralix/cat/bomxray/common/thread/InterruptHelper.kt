/*
 * Lets running work abort with InterruptedException once its thread has been interrupted.
 */
package com.telralix.cat.bomxray.common.thread

import mu.KLogger
import mu.KotlinLogging

object InterruptHelper {
    private val log: KLogger = KotlinLogging.logger {}

    fun maybeInterrupt() {
        // Reading isInterrupted leaves the flag set, so later checks still see it.
        if (Thread.currentThread().isInterrupted) {
            log.warn { "Interrupted" }
            throw InterruptedException()
        }
    }
}
