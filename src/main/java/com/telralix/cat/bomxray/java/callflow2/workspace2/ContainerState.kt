/*
 * Defers closing a container until close has been requested and the pending count of tracked
 * entries is back to zero, whichever of untrack or close comes last.
 */
package com.telralix.cat.bomxray.java.callflow2.workspace2

import com.telralix.cat.bomxray.container.Container
import com.telralix.cat.bomxray.container.ContainerEntry

import kotlinx.atomicfu.atomic

import mu.KotlinLogging

/**
 * Container state.
 */
internal class ContainerState(
    private val container: Container
) {
    /**
     * Entries tracked but not yet untracked.
     */
    private val pending = atomic(0)

    @Volatile
    private var closeable = false

    @Volatile
    private var closed = false

    val entryCount = atomic(0)
    val classCount = atomic(0)

    fun track(entry: ContainerEntry) {
        pending += 1
    }

    fun untrack(entry: ContainerEntry) {
        // Untracking more than was tracked throws IllegalStateException rather than letting the
        // count go negative.
        check(pending.value > 0) { "Pending counter mismatch" }
        pending -= 1
        maybeClose()
    }

    fun close() {
        closeable = true
        maybeClose()
    }

    private fun maybeClose() {
        // With two pending entries, close only sets the flag and the second untrack does the
        // closing.
        if (closeable && pending.value == 0) {
            log.trace { "Closing container: $container" }

            try {
                if (container is AutoCloseable) {
                    container.close()
                }
            }
            finally {
                // Set even when close throws.
                closed = true
            }
        }
    }

    companion object {
        private val log = KotlinLogging.logger {  }
    }
}
