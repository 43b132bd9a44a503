/*
 * Builds the objects needed to resolve artifacts. createRemoteRepositories turns the configured
 * URLs into remote repositories, keeping only those that pass an allowlist check. createSession
 * builds a read-only session bound to a local repository directory, with the configured artifact
 * types, cache, listeners and properties. The constructor fails when no repository directory is
 * configured. The repository system is fetched from the service locator on first use of
 * repositorySystem and reused afterwards.
 */
package com.telralix.cat.bomxray.maven

import com.google.common.collect.ImmutableList
import com.telralix.cat.bomxray.common.text.MoreStrings
import java.io.File
import java.net.URI
import mu.KotlinLogging
import org.apache.maven.repository.internal.MavenRepositorySystemUtils
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.RepositorySystemSession
import org.eclipse.aether.artifact.ArtifactTypeRegistry
import org.eclipse.aether.repository.LocalRepository
import org.eclipse.aether.repository.RemoteRepository
import org.eclipse.aether.repository.RepositoryPolicy
import org.eclipse.aether.util.artifact.OverlayArtifactTypeRegistry

/**
 * Maven resolver.
 *
 */
class MavenResolver(private val configuration: MavenResolverConfiguration) {
    companion object {
        private val log = KotlinLogging.logger {}
    }

    private val serviceLocator = MavenServiceLocator()
    private val repositoryDirectory: File

    var repositorySystem: RepositorySystem? = null
        private set
        get() {
            if (field == null) {
                // The lookup runs only while the cached field is null; later reads return the
                // stored instance.
                field = serviceLocator.getService(RepositorySystem::class.java)
            }
            return field
        }

    init {
        // This throws IllegalStateException at construction, so a resolver never exists without a
        // local directory.
        repositoryDirectory = configuration.repositoryDirectory ?: throw IllegalStateException("Missing required repository-directory")
    }

    /**
     * Creates a list of RemoteRepository based on the repository urls and flag of the configuration.
     *
     * @return list of [RemoteRepository].
     */
    fun createRemoteRepositories(): List<RemoteRepository> {
        // Without an allowlist the configured URLs are allowed; with one, each URL must start with
        // one of its entries.
        val allowlist = configuration.allowlist.ifEmpty { configuration.urls }
        if (log.isDebugEnabled) {
            log.debug { "Repository-url allowlist: $allowlist" }
        }


        val repositories = mutableListOf<RemoteRepository>()
        // The ids come out as primary-01, primary-02 and so on.
        appendRemoteRepositories(repositories, allowlist, "primary", configuration.urls)

        if (log.isDebugEnabled) {
            log.debug { "${repositories.size} remote-repositories:" }
            repositories.forEach {
                log.debug { "  $it" }
            }
        }

        // Callers receive a copy that cannot be modified.
        return ImmutableList.copyOf(repositories)
    }

    private fun appendRemoteRepositories(
        repositories: MutableList<RemoteRepository>,
        allowlist: Set<URI>,
        prefix: String,
        urls: Collection<URI>
    ) {

        // Log the snapshot settings
        log.debug { "Snapshots enabled: ${configuration.snapshotsEnabled}; update-policy: ${configuration.snapshotUpdatePolicy}; checksum-policy: ${configuration.snapshotChecksumPolicy}" }

        val allowedUrls: List<URI> = urls.filter { url ->
            val result = allowlist.any { url.toString().startsWith(it.toString()) }
            if (!result) {
                log.warn { "Skipping non-allowed repository URL: $url" }
            }
            result
        }

        // This will create multiple repositories if urls contains multiple urls.
        allowedUrls.forEachIndexed { idx, url ->
            val id = "%s-%02d".format(prefix, idx + 1)
            // The index counts only URLs that survived filtering, so ids stay contiguous. For
            // example, index 0 gives primary-01. Releases are always enabled, never updated and
            // skip checksums, while snapshots follow the configuration.
            val builder = RemoteRepository.Builder(id, "default", url.toString())
                .setPolicy(RepositoryPolicy(true, RepositoryPolicy.UPDATE_POLICY_NEVER, RepositoryPolicy.CHECKSUM_POLICY_IGNORE))
                .setSnapshotPolicy(
                    RepositoryPolicy(
                        configuration.snapshotsEnabled,
                        configuration.snapshotUpdatePolicy.value,
                        configuration.snapshotChecksumPolicy.value
                    )
                )
            val repository = builder.build()
            repositories.add(repository)
        }

    }

    /**
     * The system must be non-null, because the !! below throws NullPointerException otherwise.
     */
    fun createSession(system: RepositorySystem?, repositoryDirectory: File?): RepositorySystemSession {
        val session = MavenRepositorySystemUtils.newSession()
        session.setDependencyTraverser(null)

        // LOCAL REPOSITORY
        val localRepository = LocalRepository(repositoryDirectory)
        // The local repository manager is created against this session and the given directory.
        session.setLocalRepositoryManager(system!!.newLocalRepositoryManager(session, localRepository))

        // ARTIFACT TYPES
        session.setArtifactTypeRegistry(createArtifactTypeRegistry(session, configuration))

        // CACHING
        session.setCache(RepositoryCacheImpl(configuration.repositoryCache))
        session.setIgnoreArtifactDescriptorRepositories(configuration.ignoreArtifactDescriptorRepositories)


        // CONTROL

        session.setTransferListener(LoggingTransferListener(configuration.transferListenerLevel))
        session.setRepositoryListener(LoggingRepositoryListener(configuration.repositoryListenerLevel))

        // PROPERTIES

        // Export system properties
        session.setSystemProperties(configuration.systemProperties)

        // Collect session properties
        session.setConfigProperties(configuration.sessionProperties)
        if (log.isDebugEnabled && session.configProperties.isNotEmpty()) {
            log.debug("Session properties:")
            for ((key, value) in session.configProperties) {
                log.debug { "  $key=$value" }
            }
        }

        // After this call the session rejects further setter calls, so all configuration above
        // must come first.
        session.setReadOnly()
        return session
    }

    private fun createArtifactTypeRegistry(
        session: RepositorySystemSession,
        configuration: MavenResolverConfiguration
    ): ArtifactTypeRegistry {

        // Overlay the session's type registry with the configured artifact types.
        val typeRegistry = OverlayArtifactTypeRegistry(session.artifactTypeRegistry)
        // Types added to the overlay are found before those of the session's default registry, so
        // a configured type overrides a default type with the same id.
        val custom = configuration.artifactTypes.map { it.create() }

        // The debug flag is read once rather than once per type.
        val debug = log.isDebugEnabled
        custom.forEach { type ->
            if (debug) {
                // A null or blank classifier is logged as <blank>.
                log.debug {
                    "Add artifact-type: packaging=${type.id}, extension=${type.extension}, " +
                        "classifier=${if (MoreStrings.blankToNull(type.classifier) == null) "<blank>" else type.classifier}, " +
                        "properties=${type.properties}"
                }
            }
            typeRegistry.add(type)
        }

        return typeRegistry
    }

    fun createSession(): RepositorySystemSession {
        // Each call builds a new session, using the lazily fetched repository system and the
        // directory checked at construction.
        return createSession(repositorySystem, repositoryDirectory)
    }


}
