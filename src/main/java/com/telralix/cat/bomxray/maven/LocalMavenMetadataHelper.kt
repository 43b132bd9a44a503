/*
 * Groups artifacts by groupId and artifactId, builds one Maven metadata record per group that
 * lists its distinct versions with a fresh timestamp, serializes it to XML and stores it through
 * the local repository helper. writeMetadata drives the flow by calling writeGroupedMetadata once
 * per group. createGroupedMetadata takes the coordinates from the group's first artifact and
 * passes them to createMetadata.
 */
package com.telralix.cat.bomxray.maven

import com.google.common.collect.HashMultimap
import com.google.common.collect.Multimap
import java.io.StringReader
import java.io.StringWriter
import mu.KotlinLogging
import org.apache.maven.artifact.repository.metadata.Metadata
import org.apache.maven.artifact.repository.metadata.Versioning
import org.apache.maven.artifact.repository.metadata.io.xpp3.MetadataXpp3Writer
import org.eclipse.aether.artifact.Artifact

/**
 * Metadata helper
 *
 */
class LocalMavenMetadataHelper(private val localRepositoryHelper: LocalRepositoryHelper) {
    companion object {
        private val log = KotlinLogging.logger {}
    }

    fun writeMetadata(artifacts: Collection<Artifact>) {
        log.debug { "Write metadata for ${artifacts.size}" }

        // HashMultimap keeps at most one copy of each equal key and artifact pair, so the same
        // artifact listed twice is stored once.
        val grouped: Multimap<String, Artifact> = HashMultimap.create()
        for (artifact in artifacts) {
            val cacheKey = "${artifact.groupId}:${artifact.artifactId}"
            grouped.put(cacheKey, artifact)
        }

        // Every group handed on here holds at least one artifact, which createGroupedMetadata
        // relies on.
        grouped.asMap().values.forEach(::writeGroupedMetadata)
    }

    private fun writeGroupedMetadata(artifacts: Collection<Artifact>) {
        val metadata = createGroupedMetadata(artifacts)

        val buff = StringWriter()
        MetadataXpp3Writer().write(buff, metadata)

        val groupId = metadata.groupId
        // For example, groupId com.example and artifactId lib give
        // com/example/lib/maven-metadata-local.xml.
        val path = groupId.replace('.', '/') + "/" + metadata.artifactId + "/maven-metadata-local.xml"
        localRepositoryHelper.store(path, StringReader(buff.toString()))
    }

    fun createGroupedMetadata(artifacts: Collection<Artifact>): Metadata {
        // first() throws NoSuchElementException on an empty collection.
        val basis = artifacts.first()
        // The set collapses repeated versions, so two artifacts at 1.0 list 1.0 once.
        val versions = artifacts.map { it.version }.toSet()
        log.debug { "Write metadata: ${basis.groupId}:${basis.artifactId} $versions" }
        return createMetadata(basis, versions)
    }

    private fun createMetadata(artifact: Artifact, versions: Set<String>): Metadata {
        val versioning = Versioning()
        versions.forEach { versioning.addVersion(it) }
        versioning.updateTimestamp()

        val metadata = Metadata()
        metadata.groupId = artifact.groupId
        metadata.artifactId = artifact.artifactId
        metadata.versioning = versioning

        return metadata
    }
}
