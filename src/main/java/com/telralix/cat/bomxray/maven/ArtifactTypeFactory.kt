/*
 * Holds mutable artifact-type settings and builds a DefaultArtifactType from them when create is
 * called.
 */
package com.telralix.cat.bomxray.maven

import org.eclipse.aether.artifact.ArtifactType
import org.eclipse.aether.artifact.DefaultArtifactType

/**
 * A configured artifact type.
 */
class ArtifactTypeFactory {
  /**
   * Type id, the packaging.
   */
  var id: String? = null

  /**
   * File extension; defaults to the id.
   */
  var extension: String? = null

  var classifier: String = ""

  var language: String = "none"

  var constitutesBuildPath = false

  var includesDependencies = false

  fun create(): ArtifactType {
    // Throws IllegalStateException when id is unset. A null extension falls back to the id, so id
    // "jar" gets extension "jar".
    val id = checkNotNull(id) { "Missing artifact-type id" }
    return DefaultArtifactType(id, extension ?: id, classifier, language, constitutesBuildPath, includesDependencies)
  }
}
