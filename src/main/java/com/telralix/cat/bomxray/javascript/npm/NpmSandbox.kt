/*
 * Keeps downloaded npm package archives cached under basedir/packages and installs them into
 * per-version directories under basedir/workspaces. resolvePackageFile downloads a .tgz only when
 * its cache file is missing, and resolvePackageDir creates the workspace directory and runs an npm
 * install of that archive there. After the install, resolvePackageJsonFile finds the package's
 * package.json under node_modules. resolveMainJsFile then takes the parsed main entry and finds
 * the entry script, rejecting any result whose canonical path lies outside the workspace
 * directory.
 */
package com.telralix.cat.bomxray.javascript.npm

import com.google.common.io.Files
import com.telralix.cat.bomxray.common.file.FileHelper
import mu.KotlinLogging
import org.sonatype.goodies.packageurl.PackageUrl
import java.io.File
import java.net.URL

/**
 * Sandbox for npm package installs.
 */
class NpmSandbox(
    private val basedir: File,
) {
    // Packages are cached package archives
    private val packagesDir = File(basedir, "packages")

    // Workspaces are directories where packages are installed with npm
    private val workspacesDir = File(basedir, "workspaces")

    /**
     * Each name and version gets its own directory, so two versions never share an install; for
     * example, name foo at version 1.2.3 with no namespace maps to workspaces/foo/foo-1.2.3.
     */
    fun makePackageDir(coordinates: PackageUrl): File {
        // Create package dir in the workspaces directory
        return if (coordinates.namespace != null) {
            File(workspacesDir, coordinates.namespaceAsString + "/" + coordinates.name + "/" + coordinates.name + "-" + coordinates.version)
        } else {
            File(workspacesDir, coordinates.name + "/" + coordinates.name + "-" + coordinates.version)
        }
    }

    /**
     * Whether the file at this path exists is the cache-hit test used by resolvePackageFile.
     */
    private fun makeCacheFile(coordinates: PackageUrl): File {
        // Create package file in the packages directory
        return if (coordinates.namespace != null) {
            File(packagesDir, coordinates.namespaceAsString + "/" + coordinates.name + "/" + coordinates.name + "-" + coordinates.version + ".tgz")
        } else {
            File(packagesDir, "packages/" + coordinates.name + "/" + coordinates.name + "-" + coordinates.version + ".tgz")
        }
    }

    /**
     * The whole response is read into memory before anything is written.
     */
    private fun downloadUrlToFile(url: URL, file: File) {
        log.debug { "Downloading $url -> $file" }
        FileHelper.createDirectories(file.parentFile)
        file.writeBytes(url.readBytes())
    }

    /**
     * Returns the cached archive when present; otherwise downloads it once and keeps it for later
     * calls.
     */
    fun resolvePackageFile(coordinates: PackageUrl): File {
        val file = makeCacheFile(coordinates)
        if (!file.exists()) {
            val url = NpmHelper.makeDownloadUrl(coordinates)

            // Download to a temp file, then move to the target file
            val tmp = File.createTempFile(coordinates.name + "-" + coordinates.version, ".tgz")
            // Downloading to a temp file first means a failed download leaves nothing at the cache
            // path, which would otherwise count as a cache hit next time.
            downloadUrlToFile(url, tmp)
            FileHelper.createDirectories(file.parentFile)
            // The parent directories must exist before the move.
            Files.move(tmp, file)
        }
        return file
    }

    /**
     * Runs npm install on every call, even when the directory already holds an install; only the
     * archive comes from the cache.
     */
    fun resolvePackageDir(coordinates: PackageUrl): File {
        val dir = makePackageDir(coordinates)
        FileHelper.createDirectories(dir)

        val command = NpmCommand(dir)
        command.install(resolvePackageFile(coordinates))

        return dir
    }

    /**
     * Expects dir to be a workspace where resolvePackageDir has already run; check throws
     * IllegalStateException if package.json is absent.
     */
    fun resolvePackageJsonFile(coordinates: PackageUrl, dir: File): File {
        val buff = StringBuilder()
        buff.append("node_modules/")
        if (coordinates.namespace != null) {
            buff.append(coordinates.namespaceAsString + "/")
        }
        buff.append(coordinates.name + "/package.json")

        val file = File(dir, buff.toString())

        check(file.exists()) { "Missing package.json file: $file" }
        return file
    }

    /**
     * Tries main as given, with a directory replaced by its index.js, then main plus .js; for
     * example, main "lib/cli" with nothing at that path resolves to lib/cli.js.
     */
    fun resolveMainJsFile(dir: File, packageJson: PackageJson): File {
        val main = packageJson.main
        var file = File(dir, main)
        if (file.isDirectory) {
            file = File(file, "index.js")
        }
        if (file.exists()) {
            return requireInside(dir, file, main)
        }
        if (!main.endsWith(".js")) {
            file = File(dir, "$main.js")
            if (file.exists()) {
                return requireInside(dir, file, main)
            }
        }
        throw IllegalStateException("Unable to resolve main javascript file; dir=$dir, main=$main")
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before the comparison, and
     * Path.startsWith matches whole name components, so a sibling such as dir2 does not count as
     * inside dir.
     */
    private fun requireInside(dir: File, file: File, main: String): File {
        val resolved = file.canonicalFile
        check(resolved.toPath().startsWith(dir.canonicalFile.toPath())) {
            "Main javascript file outside of package directory; dir=$dir, main=$main"
        }
        return resolved
    }

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
