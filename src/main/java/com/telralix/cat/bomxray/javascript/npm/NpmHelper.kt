/*
 * Converts between npm package names and package URLs, and derives from those coordinates the
 * install spec, the public registry tarball URL and relative paths. A scoped package keeps its
 * scope as the namespace, and each derived form joins the namespace and name with a slash.
 */
package com.telralix.cat.bomxray.javascript.npm

import mu.KotlinLogging
import org.sonatype.goodies.packageurl.PackageUrl
import java.net.URL

object NpmHelper {
  fun makeCoordinates(namespaceAndName: String, version: String): PackageUrl {
    val builder = PackageUrl.builder()
      .type("npm")
      .version(version)

    // Any '@' counts as scoped and the string splits at the first '/', so "@babel/core" gives
    // namespace "@babel" and name "core". An '@' with no '/' leaves p with one element, so p[1]
    // throws.
    if (namespaceAndName.contains('@')) {
      val p = namespaceAndName.split('/', limit = 2)
      builder.namespace(p[0]).name(p[1])
    } else {
      builder.name(namespaceAndName)
    }

    return builder.build()
  }

  fun makeDownloadUrl(coordinates: PackageUrl): URL {
    // The registry expects the scope slash encoded as %2f, so @babel core 7.0.0 gives
    // ".../@babel%2fcore/-/core-7.0.0.tgz".
    val p =
      if (coordinates.namespace != null) "${coordinates.namespaceAsString}%2f${coordinates.name}"
      else "${coordinates.name}"
    val f = "${coordinates.name}-${coordinates.version}.tgz"
    return URL("https://registry.npmjs.org/$p/-/$f")
  }

  fun makePackageName(coordinates: PackageUrl): String =
    if (coordinates.namespace != null) "${coordinates.namespaceAsString}/${coordinates.name}@${coordinates.version}"
    else "${coordinates.name}@${coordinates.version}"

  /**
   * For example, unscoped core 7.0.0 yields "core/core-7.0.0".
   */
  fun makePackagePath(coordinates: PackageUrl): String =
    if (coordinates.namespace != null) "${coordinates.namespaceAsString}/${coordinates.name}/${coordinates.name}-${coordinates.version}"
    else "${coordinates.name}/${coordinates.name}-${coordinates.version}"

  fun makeNodeModulesPath(coordinates: PackageUrl): String =
    if (coordinates.namespace != null) "${coordinates.namespaceAsString}/${coordinates.name}"
    else coordinates.name!!

  private val log = KotlinLogging.logger {}
}
