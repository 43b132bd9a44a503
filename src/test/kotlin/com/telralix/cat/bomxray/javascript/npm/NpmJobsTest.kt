/*
 * Installs real packages from the npm registry into a temporary directory, so the test needs
 * network access. NpmSandbox resolves a package's directory, package.json and main file. NpmTool
 * runs a package's command and captures its output. BunPackageInstaller installs a package with
 * the bun binary taken from bun's own npm package.
 */
package com.telralix.cat.bomxray.javascript.npm

import java.io.File
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/**
 * Installs real packages from the npm registry.
 */
class NpmJobsTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun installPackagesAndRunTools() {
    val isNumber = NpmHelper.makeCoordinates("is-number", "7.0.0")
    val sandbox = NpmSandbox(dir.resolve("sandbox").toFile())
    // The package.json is looked up inside the directory just resolved for is-number.
    val packageJson = sandbox.resolvePackageJsonFile(isNumber, sandbox.resolvePackageDir(isNumber))
    // The main file resolves to the canonical index.js beside the package.json.
    assertEquals(File(packageJson.parentFile, "index.js").canonicalFile,
      sandbox.resolveMainJsFile(packageJson.parentFile, PackageJson.create(packageJson)))

    // capture returns the output lines; incrementing the patch of 1.2.3 gives 1.2.4.
    assertEquals(listOf("1.2.4"), NpmTool(dir.resolve("tools").toFile(), NpmHelper.makeCoordinates("semver", "7.6.3"))
      .capture("1.2.3", "--increment", "patch"))

    // bun's npm package brings the build for this machine as an optional dependency
    val bunPackage = sandbox.resolvePackageDir(NpmHelper.makeCoordinates("bun", "1.4.5"))
    // Only aarch64 picks the arm build; anything else uses x64, and the path below is always the
    // linux build.
    val platform = if (System.getProperty("os.arch") == "aarch64") "aarch64" else "x64"
    val installer = BunPackageInstaller.Builder.create {
      executable = bunPackage.toPath().resolve("node_modules/@oven/bun-linux-$platform/bin/bun")
      basedir = dir.resolve("bun")
    }
    val installed = installer.install(isNumber)
    // The package is installed under basedir/node_modules/<name>.
    assertEquals(dir.resolve("bun/node_modules/is-number"), installed)
    assertTrue(installed.resolve("index.js").exists())
  }
}
