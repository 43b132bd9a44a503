package com.telralix.cat.bomxray.maven

import org.eclipse.aether.util.artifact.JavaScopes
import org.springframework.boot.context.properties.ConfigurationProperties

@ConfigurationProperties(prefix = "bomxray.maven.component-resolver")
class ComponentResolverConfiguration {
  /**
   * Only consider dependencies with these scopes. Only dependencies with these scopes will be included in the component result.
   */
  var allowedScopes: MutableSet<String> = DEFAULT_ALLOWED_SCOPES.toMutableSet()

  /**
   * When true, repositories declared inside resolved artifact descriptors are not used for further
   * resolution.
   */
  var ignoreArtifactDescriptorRepositories: Boolean = true

  companion object {
    /**
     * Test and system scopes are excluded by default.
     */
    val DEFAULT_ALLOWED_SCOPES = setOf(
        JavaScopes.COMPILE,
        JavaScopes.RUNTIME,
        JavaScopes.PROVIDED
    )
  }
}
