/*
 * Starts a single agent process on demand and keeps it for later callers. Callers set the mutable
 * properties before the first launch. That first call unpacks an installation under the base
 * directory if none was supplied, then builds a launcher that runs in a "work" subdirectory. It
 * starts the process and waits for a greeting reply before caching it. Shutdown kills the cached
 * process and clears it, so a later launch starts a new one while reusing the stored installation.
 */
package com.telralix.cat.bomxray.javascript.agent

import com.telralix.cat.bomxray.common.path.getCanonical
import com.telralix.cat.bomxray.common.spring.Singleton
import com.telralix.cat.bomxray.javascript.agent.jsonrpc.GreetParams
import com.telralix.cat.bomxray.javascript.agent.launch.AgentInstallation
import com.telralix.cat.bomxray.javascript.agent.launch.AgentInstaller
import com.telralix.cat.bomxray.javascript.agent.launch.AgentLauncher
import com.telralix.cat.bomxray.javascript.agent.launch.AgentProcess
import com.telralix.cat.bomxray.javascript.agent.launch.AgentVerbosity

import jakarta.annotation.PreDestroy

import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.TimeUnit

import mu.KotlinLogging

import org.springframework.stereotype.Component

@Component
@Singleton
class AgentService {
  companion object {
    private val log = KotlinLogging.logger {}
  }

  /**
   * When null, launch unpacks a new installation into the "install" subdirectory and stores it
   * here, so later launches reuse it.
   */
  var installation: AgentInstallation? = null
  var directory: Path? = null
  var runtimePath: Path = Paths.get("node")
  /**
   * AgentLauncher places these between the runtime executable and the installation's command.
   */
  var runtimeArguments: List<String> = emptyList()
  var runtimeEnvironment: Map<String, String> = emptyMap()
  var verbosity: AgentVerbosity = AgentVerbosity.INFO

  /**
   * Set only after the agent has answered the greeting, and cleared by shutdown.
   */
  private var process: AgentProcess? = null

  fun launch(): AgentProcess {
    // Once a launch succeeds, every later call returns this same process until shutdown clears it.
    if (process != null) {
      return process!!
    }

    // checkNotNull throws IllegalStateException with "Directory required" when no directory was
    // set.
    val directory = checkNotNull(this.directory) {
      "Directory required"
    }.getCanonical()
    log.info { "Directory: $directory" }

    var installation = this.installation
    if (installation == null) {
      val installDir = directory.resolve("install")
      log.info { "Install directory: $installDir" }
      installation = AgentInstaller(installDir).install()
      this.installation = installation
    }

    val workDir = directory.resolve("work")
    log.info { "Work directory: $workDir" }

    val launcher = AgentLauncher(
        installation = checkNotNull(installation),
        directory = workDir,
        runtimePath = runtimePath,
        verbosity = verbosity,
        runtimeArguments = runtimeArguments,
        runtimeEnvironment = runtimeEnvironment
    )

    log.info { "Launching agent" }
    val process = launcher.launch()

    // Wait for the service to become available
    try {
      // Blocks for at most 60 seconds. A timeout, a failed reply or an interrupt kills the child
      // and rethrows, so a process that never answered is never cached.
      process.remote.greet(GreetParams("USER")).get(60, TimeUnit.SECONDS)
    } catch (e: Throwable) {
      process.kill()
      throw e
    }

    this.process = process
    return process
  }

  /**
   * Runs when the container destroys the bean. It does nothing when no process is cached.
   */
  @PreDestroy
  fun shutdown() {
    process?.kill()
    process = null
  }
}
