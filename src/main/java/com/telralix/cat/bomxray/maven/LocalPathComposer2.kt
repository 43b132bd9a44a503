package com.telralix.cat.bomxray.maven

import org.eclipse.aether.artifact.Artifact
import org.eclipse.aether.internal.impl.LocalPathComposer
import org.eclipse.aether.metadata.Metadata
import java.nio.file.Paths
import java.util.UUID

/**
 * {@link LocalPathComposer} wrapper which rejects artifact and metadata paths escaping the repository root.
 */
class LocalPathComposer2(private val composer: LocalPathComposer) : LocalPathComposer {
  /**
   * A fresh random root per instance, so the check depends only on path shape and never on what
   * exists on disk.
   */
  private val traversalToken = UUID.randomUUID().toString() // ensure tokenized path will never exist

  private fun validate(path: String): String {
    // Reject paths which leave the token root once normalized
    if (!Paths.get(traversalToken, path).normalize().startsWith(traversalToken)) {
      throw IllegalArgumentException("Directory traversal detected: $path ")
    }
    return path
  }

  /**
   * Both overrides delegate composition and only add the check, so valid paths are returned
   * unchanged.
   */
  override fun getPathForArtifact(artifact: Artifact, local: Boolean): String {
    return validate(composer.getPathForArtifact(artifact, local))
  }

  override fun getPathForMetadata(metadata: Metadata, repositoryKey: String): String {
    return validate(composer.getPathForMetadata(metadata, repositoryKey))
  }
}
