/*
 * Builds a Maven package URL from an Aether artifact's group, artifact id and version.
 */
package com.telralix.cat.bomxray.common

import org.eclipse.aether.artifact.Artifact
import org.sonatype.goodies.packageurl.PackageUrl

object PackageUrlHelper {
    /**
     * Maven coordinates of an artifact, e.g. "pkg:maven/org.example/lib@1.0?type=jar"; the type
     * and classifier qualifiers are added when the artifact has them.
     */
    @JvmStatic
    fun artifactToPackageUrl(artifact: Artifact): PackageUrl {
        val builder = PackageUrl.builder()
            .type("maven")
            .namespace(artifact.groupId)
            .name(artifact.artifactId)
            .version(artifact.version)
        // The artifact extension becomes the type qualifier; empty extension or classifier values
        // are dropped, so a jar with no classifier gets only type=jar.
        mapOf("type" to artifact.extension, "classifier" to artifact.classifier)
            .filterValues { it.isNotEmpty() }
            .forEach { (key, value) -> builder.qualifier(key, value) }
        return builder.build()
    }
}
