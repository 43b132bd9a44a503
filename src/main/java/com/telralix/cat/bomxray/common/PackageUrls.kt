package com.telralix.cat.bomxray.common

import org.sonatype.goodies.packageurl.PackageUrl

/**
 * The coordinates alone: type, namespace, name and version, without qualifiers or subpath.
 */
fun PackageUrl.canonical(): PackageUrl = PackageUrl.builder()
    .type(type)
    .namespace(namespaceAsString)
    .name(name)
    .version(version)
    .build()
