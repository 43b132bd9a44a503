/*
 * Unpacks a zip archive from the classpath into a target directory and returns an installation
 * rooted there. The directory is created first, then the archive is streamed into it. The
 * installer keeps no state beyond the directory, so each install call unpacks again.
 */
package com.telralix.cat.bomxray.javascript.agent.launch

import com.google.common.io.Resources
import com.telralix.cat.bomxray.common.file.FileHelper
import com.telralix.cat.bomxray.common.io.unzip

import java.nio.file.Path

import mu.KotlinLogging

class AgentInstaller(
    private val directory: Path,
) {
  companion object {
    private val log = KotlinLogging.logger {}
    private const val RESOURCE_NAME = "bomxray-javascript-agent-runtime.zip"
  }

  fun install(): AgentInstallation {
    log.info { "Directory: $directory" }

    FileHelper.createDirectories(directory)

    // Resources.getResource throws IllegalArgumentException when the archive is not on the
    // classpath.
    val resource = Resources.getResource(RESOURCE_NAME)
    log.info { "Resource: $resource" }

    // use closes the resource stream even if unzip throws.
    resource.openStream().use { input ->
      unzip(input, directory)
    }

    return EmbeddedAgentInstallation(directory)
  }
}
