package com.telralix.cat.bomxray.container

import com.telralix.cat.bomxray.skeleton.ClassName
import java.time.Instant
import org.sonatype.goodies.packageurl.PackageUrl

/**
 * What a stored [SkeletonContainer] holds: its classes by key, with the time it was stored.
 */
data class SkeletonContainerManifest(
    val id: String,
    val coordinates: PackageUrl,
    val classes: Map<String, ClassName>,
    val created: Instant
)
