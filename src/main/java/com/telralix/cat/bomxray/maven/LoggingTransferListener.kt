/*
 * Logs transfers at the configured level when they start, succeed, fail or arrive corrupt.
 * Progress and the other AbstractTransferListener callbacks keep their empty defaults.
 */
package com.telralix.cat.bomxray.maven

import com.telralix.cat.bomxray.common.log.Level
import mu.KotlinLogging
import org.eclipse.aether.transfer.AbstractTransferListener
import org.eclipse.aether.transfer.TransferEvent

/**
 * Logs artifact and metadata transfers at the given level.
 */
class LoggingTransferListener(private val level: Level) : AbstractTransferListener() {
    companion object {
        private val log = KotlinLogging.logger {}
    }

    override fun transferInitiated(event: TransferEvent) = log(event)

    override fun transferSucceeded(event: TransferEvent) = log(event)

    override fun transferCorrupted(event: TransferEvent) = log(event)

    override fun transferFailed(event: TransferEvent) = log(event)

    /**
     * Every logged transfer uses this one "Transfer" message, with the event filling the
     * placeholder.
     */
    private fun log(event: TransferEvent) = level.log(log, "Transfer: {}", event)
}
