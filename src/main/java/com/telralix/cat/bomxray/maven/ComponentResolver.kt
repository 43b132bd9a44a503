/*
 * Resolves a Maven artifact with its dependency tree and records the result in the local
 * repository's metadata. resolve reads the artifact's descriptor, then collects the descriptor's
 * dependencies under the resolved root artifact, filtered by the configured scopes. It walks the
 * resulting tree to make one ResolvedComponent per recorded path. Last, it writes local metadata
 * for all those artifacts.
 */
package com.telralix.cat.bomxray.maven

import mu.KotlinLogging
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.artifact.Artifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.DependencyRequest
import org.eclipse.aether.util.filter.ScopeDependencyFilter
import org.eclipse.aether.util.graph.visitor.PathRecordingDependencyVisitor
import org.springframework.stereotype.Component

/**
 * Resolves Maven components with their dependencies into the local repository.
 */
@Component
class ComponentResolver(
    private val resolverConfiguration: MavenResolverConfiguration,
    private val configuration: ComponentResolverConfiguration
) {
    companion object {
        private val log = KotlinLogging.logger {}
    }

    /**
     * Made on first use, so a context without a repository directory still starts.
     */
    private val mavenResolver by lazy { MavenResolver(resolverConfiguration) }

    /**
     * Resolves the artifact and those of its dependencies whose scope is allowed, and writes their local metadata.
     *
     * @return the artifact itself first, then its dependencies, each with its dependency path.
     */
    fun resolve(artifact: Artifact): List<ResolvedComponent> {
        // Each call gets a new session, copied from the resolver's, so the descriptor-repository
        // setting does not touch the original.
        val session = DefaultRepositorySystemSession(mavenResolver.createSession())
            .setIgnoreArtifactDescriptorRepositories(configuration.ignoreArtifactDescriptorRepositories)
        // The excluded scopes are null, so only allowedScopes decide. The same filter prunes both
        // the resolution and the path walk below.
        val filter = ScopeDependencyFilter(configuration.allowedScopes, null)
        val system = mavenResolver.repositorySystem!!
        val repositories = mavenResolver.createRemoteRepositories()
        // The component is the root artifact with its own dependencies, so that its direct provided
        // and test dependencies are collected and the allowed scopes decide.
        val descriptor = system.readArtifactDescriptor(session, ArtifactDescriptorRequest(artifact, repositories, null))
        val request = CollectRequest(descriptor.dependencies, descriptor.managedDependencies, repositories)
            .setRootArtifact(system.resolveArtifact(session, ArtifactRequest(artifact, repositories, null)).artifact)
        val root = system.resolveDependencies(session, DependencyRequest(request, filter)).root

        // With false the visitor keeps walking below a matched node, so every node that passes the
        // filter gets its own recorded path, not just the topmost one.
        val paths = PathRecordingDependencyVisitor(filter, false)
        root.accept(paths)
        val components = paths.paths.map(::ResolvedComponent)
        log.debug { "Resolved $artifact: $components" }

        // Runs after resolution, so the metadata covers every artifact just resolved. A null
        // repository directory throws here.
        LocalMavenMetadataHelper(LocalRepositoryHelper(resolverConfiguration.repositoryDirectory!!))
            .writeMetadata(components.map { it.artifact })
        return components
    }
}
