/*
 * Builds the agent's command line and environment, starts it in a working directory, and wraps the
 * process in AgentProcess. The arguments run in this order: runtime executable, runtime arguments,
 * installation command, then at most one verbosity flag. The child inherits this JVM's
 * environment, overlaid with the supplied entries, and NO_COLOR is always set. Stderr goes either
 * to a log file or to a pipe that AgentProcess drains.
 */
package com.telralix.cat.bomxray.javascript.agent.launch

import com.telralix.cat.bomxray.common.file.FileHelper

import java.nio.file.Path

import mu.KotlinLogging

class AgentLauncher(
    private val installation: AgentInstallation,
    private val directory: Path,
    private val runtimePath: Path,
    private val verbosity: AgentVerbosity = AgentVerbosity.INFO,

    private val logfile: Path? = null,
    private val runtimeArguments: List<String>? = null,
    private val runtimeEnvironment: Map<String, String>? = null,
) {
  companion object {
    private val log = KotlinLogging.logger {}
  }

  fun launch(): AgentProcess {
    log.info { "Installation: $installation" }

    log.info { "Directory: $directory" }
    FileHelper.createDirectories(directory)

    // Example: runtimePath node, runtimeArguments [-x], installation command [a.js] and DEBUG give
    // [node, -x, a.js, --debug].
    val command = mutableListOf(runtimePath.toFile().path)

    if (runtimeArguments != null) {
      command.addAll(runtimeArguments)
    }

    command.addAll(installation.command)
    // INFO adds no flag. The when covers every enum value, so a new verbosity needs a branch here.
    when (verbosity) {
      AgentVerbosity.INFO -> { /* noop */
      }
      AgentVerbosity.DEBUG -> command.add("--debug")
      AgentVerbosity.TRACE -> command.add("--trace")
      AgentVerbosity.QUIET -> command.add("--quiet")
    }

    log.debug { "Command: $command" }

    val builder = ProcessBuilder()
    builder.command(command)
    builder.directory(directory.toFile())
    // environment() starts as a copy of this JVM's environment, so supplied entries replace
    // inherited ones with the same name.
    val env = builder.environment()

    // Applied before NO_COLOR is set, so a supplied NO_COLOR value is overwritten with 1.
    if (runtimeEnvironment != null) {
      env.putAll(runtimeEnvironment)
    }

    // Disable color output from the agent
    env.put("NO_COLOR", "1")

    // With a log file, stderr is written to it, replacing earlier contents. Otherwise stderr stays
    // a pipe that AgentProcess pumps to System.err.
    if (logfile != null) {
      log.info("Log file: $logfile")
      FileHelper.createDirectories(logfile.parent)
      builder.redirectError(logfile.toFile())
    }

    // start throws IOException when the executable cannot be run or the working directory is
    // unusable.
    val process = builder.start()

    return AgentProcess(process)
  }
}
