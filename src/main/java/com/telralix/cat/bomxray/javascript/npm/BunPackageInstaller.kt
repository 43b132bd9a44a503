/*
 * Installs one npm package by running bun in a base directory and returns the directory where the
 * module lands. The Builder collects the executable, base directory, verbosity and npmrc choice,
 * and rejects a missing base directory. install() creates the base directory and an empty
 * package.json if needed, then builds the bun command line. It maps the npmrc choice to
 * environment variables, runs bun, and checks that the module directory now exists under
 * modulesDir.
 */
package com.telralix.cat.bomxray.javascript.npm

import com.telralix.cat.bomxray.common.file.FileHelper
import mu.KotlinLogging
import org.apache.commons.exec.CommandLine
import org.apache.commons.exec.DefaultExecutor
import org.apache.commons.exec.PumpStreamHandler
import org.sonatype.goodies.packageurl.PackageUrl
import java.nio.file.Path
import kotlin.io.path.createFile
import kotlin.io.path.exists

class BunPackageInstaller(
  private val executable: Path,
  override val verbose: Boolean,
  override val npmrc: Npmrc,
  override val basedir: Path) : PackageInstaller {

  init {
    log.info { "Executable: $executable" }
    log.info { "Base directory: $basedir" }
    log.info { "Verbose: $verbose" }
    log.info { "npmrc: $npmrc" }
  }

  override fun install(coordinates: PackageUrl): Path {
    log.info { "Installing: $coordinates" }

    FileHelper.createDirectories(basedir)

    // make sure a `package.json` exists before running `bun install`
    val file = basedir.resolve("package.json")
    if (!file.exists()) {
      file.createFile()
    }

    val executor = DefaultExecutor.builder()
      .setWorkingDirectory(basedir.toFile())
      .setExecuteStreamHandler(PumpStreamHandler(PrefixLogOutputStream("[BUN] ")))
      .get()
    // Only exit code 0 counts as success, so any other code makes execute() throw, even before the
    // rc check below.
    executor.setExitValues(intArrayOf(0))

    val command = createCommandLine(coordinates)
    log.info { "Command: $command" }

    val env: MutableMap<String, String> = mutableMapOf()
    // None blanks the user-config variable, File points it at the absolute path of the given file,
    // and Default adds no entry.
    when (val n = npmrc) {
      is Npmrc.None -> env["NPM_CONFIG_USERCONFIG"] = ""
      is Npmrc.File -> env["NPM_CONFIG_USERCONFIG"] = n.path.toAbsolutePath().toString()
      is Npmrc.Default -> {} // ignore
    }
    log.info { "Environment: $env" }

    val rc = executor.execute(command, env)
    if (rc != 0) {
      throw IllegalStateException("Failed to install package: $coordinates")
    }

    // For example, the coordinates from makeCoordinates("@types/node", "1.0.0") resolve to
    // "@types/node" under modulesDir, while an unscoped package resolves to its bare name.
    val directory = modulesDir.resolve(
      if (coordinates.namespace != null) "${coordinates.namespaceAsString}/${coordinates.name}"
      else "${coordinates.name}"
    )
    // A zero exit code alone is not trusted, so the install also fails when the expected module
    // directory is absent.
    if (!directory.exists()) {
      throw IllegalStateException("Missing module directory: $directory")
    }
    log.info { "Installed $coordinates into: $directory" }

    return directory
  }

  private fun createCommandLine(coordinates: PackageUrl): CommandLine {
    // A bare executable name with no parent directory is passed as it stands for the system to
    // resolve, while any other path is made canonical first.
    val line = CommandLine(if (executable.parent == null) executable.toString() else executable.toFile().canonicalPath)
    line.addArgument("install")
    if (verbose) {
      line.addArgument("--verbose")
    }
    line.addArgument("--no-save")
    line.addArgument("--no-progress")
    line.addArgument("--ignore-scripts")
    line.addArgument("--production")
    line.addArgument(NpmHelper.makePackageName(coordinates))
    return line
  }

  class Builder {
    var executable: Path = Path.of("bun")
    var basedir: Path? = null
    var verbose: Boolean = false
    var npmrc: Npmrc = Npmrc.Default

    /**
     * error() throws IllegalStateException, so build() fails when basedir was never set.
     */
    fun build(): BunPackageInstaller = BunPackageInstaller(
      executable = executable,
      verbose = verbose,
      npmrc = npmrc,
      basedir = this.basedir ?: error("Missing basedir"),
    )

    companion object {
      // Runs the config lambda on a fresh Builder and then builds it in one call.
      fun create(config: Builder.() -> Unit): PackageInstaller =
        Builder().apply(config).build()
    }
  }

  companion object {
    private val log = KotlinLogging.logger {}
  }
}
