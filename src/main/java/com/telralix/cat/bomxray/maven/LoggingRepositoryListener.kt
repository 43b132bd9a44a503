/*
 * Logs four kinds of repository event at the configured level. Every other
 * AbstractRepositoryListener callback keeps its empty default and logs nothing.
 */
package com.telralix.cat.bomxray.maven

import com.telralix.cat.bomxray.common.log.Level
import mu.KotlinLogging
import org.eclipse.aether.AbstractRepositoryListener
import org.eclipse.aether.RepositoryEvent

/**
 * Logs resolved artifacts and metadata, and missing or invalid artifact descriptors, at the given level.
 */
class LoggingRepositoryListener(private val level: Level) : AbstractRepositoryListener() {
    companion object {
        private val log = KotlinLogging.logger {}
    }

    override fun artifactResolved(event: RepositoryEvent) = log(event)

    override fun metadataResolved(event: RepositoryEvent) = log(event)

    override fun artifactDescriptorMissing(event: RepositoryEvent) = log(event)

    override fun artifactDescriptorInvalid(event: RepositoryEvent) = log(event)

    /**
     * The four callbacks share one message, so the event's own text is what tells them apart.
     */
    private fun log(event: RepositoryEvent) = level.log(log, "Repository: {}", event)
}
