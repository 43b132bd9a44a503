/*
 * Wraps a dependency path ending at a resolved node, classifies that node by path length, derives
 * its Package-URL coordinates and renders the path as a padded, indented tree.
 */
package com.telralix.cat.bomxray.maven

import com.telralix.cat.bomxray.common.PackageUrlHelper
import org.eclipse.aether.artifact.Artifact
import org.eclipse.aether.graph.DependencyNode
import org.sonatype.goodies.packageurl.PackageUrl

/**
 * Resolved component details.
 */
class ResolvedComponent(path: List<DependencyNode>) {

  /**
   * Relevant resolved component node.
   */
  val node: DependencyNode

  /**
   * Dependency path to component.
   */
  val path: List<DependencyNode>

  /**
   * Type of component.
   */
  var type: ComponentType?

  /**
   * Maven artifact details.
   */
  val artifact: Artifact

  /**
   * Package-URL coordinates.
   */
  val coordinates: PackageUrl

  init {
    val size = path.size
    // An empty path throws IllegalArgumentException.
    require(size > 0)

    // NOTE: last node is the relevant node, others are just path
    this.node = path[size - 1]
    this.path = path
    // One node means the root project, two a direct dependency, more a transitive one; root→a→b
    // gives TRANSITIVE.
    this.type = when (size) {
      1 -> ComponentType.PROJECT
      2 -> ComponentType.DIRECT
      else -> ComponentType.TRANSITIVE
    }

    this.artifact = node.artifact
    this.coordinates = PackageUrlHelper.artifactToPackageUrl(this.artifact)
  }

  override fun toString(): String {
    return "$coordinates ($type)"
  }

  /**
   * Describe resolved component.
   */
  @JvmOverloads
  fun describe(pad: String? = ""): String {
    val buff = StringBuilder(pad)

    buff.append(coordinates)
    buff.append(" (").append(type)
    // Scope and "?" for optional appear only when the node carries a dependency.
    node.dependency?.let {
      buff.append(" ").append(it.scope)
      if (it.isOptional) {
        buff.append("?")
      }
    }
    buff.append(")\n").append(pad)

    var depth = 0
    val iter = path.iterator()
    while (iter.hasNext()) {
      val current = iter.next()
      if (depth == 0) {
        buff.append("  ")
      }
      else {
        // Each level indents three more spaces; depth 2 gives six spaces before " \- ".
        buff.append(" ".repeat(depth * 3)).append(" \\- ")
      }

      buff.append(PackageUrlHelper.artifactToPackageUrl(current.artifact))
      // Newline and pad go only between entries, so the output ends without a line break.
      if (iter.hasNext()) {
        buff.append("\n").append(pad)
        ++depth
      }
    }

    return buff.toString()
  }
}
