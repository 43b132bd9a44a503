package com.telralix.cat.bomxray.maven

import com.google.common.cache.CacheBuilderSpec
import com.telralix.cat.bomxray.common.log.Level
import java.io.File
import java.net.URI
import org.springframework.boot.context.properties.ConfigurationProperties

/**
 * [MavenResolver] configuration.
 */
@ConfigurationProperties(prefix = "bomxray.maven.resolver")
class MavenResolverConfiguration {
  /**
   * Remote repository URLs.
   */
  var urls: Set<URI> = mutableSetOf(URI.create("https://repo1.maven.org/maven2"))

  /**
   * Repository URI allow-list.
   */
  var allowlist: Set<URI> = mutableSetOf()

  /**
   * Enable use of snapshot repositories.
   */
  var snapshotsEnabled = false

  /**
   * Update policy for snapshot repositories.
   */
  var snapshotUpdatePolicy = DEFAULT_SNAPSHOT_UPDATE_POLICY

  /**
   * Checksum policy for snapshot repositories.
   */
  var snapshotChecksumPolicy = DEFAULT_SNAPSHOT_CHECKSUM_POLICY

  /**
   * Local repository directory.
   */
  var repositoryDirectory: File? = null

  /**
   * Local repository cache specification.
   */
  var repositoryCache = DEFAULT_REPOSITORY_CACHE

  /**
   * System properties to be provided to resolver.
   */
  var systemProperties: Map<String, Any> = mutableMapOf("java.version" to "1.unknown")

  /**
   * Session properties to be provided to resolver.
   */
  var sessionProperties: MutableMap<String, Any> = mutableMapOf()

  /**
   * Additional artifact types.
   */
  var artifactTypes: List<ArtifactTypeFactory> = mutableListOf()

  /**
   * Ignore repositories declared in artifact metadata.
   */
  var ignoreArtifactDescriptorRepositories = true

  /**
   * Level for artifact transfer logging. Default is [Level.TRACE].
   */
  var transferListenerLevel = Level.TRACE

  /**
   * Level for repository logging. Default is [Level.TRACE].
   */
  var repositoryListenerLevel = Level.TRACE

  /**
   * These defaults are public so other code can compare against or reset to them.
   */
  companion object {
    /**
     * Snapshots are re-checked on every resolution by default, and checksum failures on snapshot
     * repositories are ignored.
     */
    val DEFAULT_SNAPSHOT_UPDATE_POLICY = RepositoryUpdatePolicy.ALWAYS
    val DEFAULT_SNAPSHOT_CHECKSUM_POLICY = RepositoryChecksumPolicy.IGNORE
    /**
     * Soft values let the garbage collector drop cached entries under memory pressure, and the
     * cache holds at most 4096 entries, starting with room for 256.
     */
    val DEFAULT_REPOSITORY_CACHE: CacheBuilderSpec = CacheBuilderSpec.parse("softValues,initialCapacity=256,maximumSize=4096")
  }
}
