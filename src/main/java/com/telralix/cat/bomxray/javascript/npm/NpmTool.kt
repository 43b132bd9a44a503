/*
 * Installs an npm package as a tool in its own directory under basedir and runs it through npm
 * exec. The properties initialise in declaration order, so constructing an instance creates the
 * directory and runs the install. exec and capture put the arguments after "--" so that npm passes
 * them to the tool instead of parsing them.
 */
package com.telralix.cat.bomxray.javascript.npm

import com.telralix.cat.bomxray.common.file.FileHelper
import mu.KotlinLogging
import org.sonatype.goodies.packageurl.PackageUrl
import java.io.File

/**
 * Utility to execute a NPM-based tool.
 */
class NpmTool(
    private val basedir: File,
    private val coordinates: PackageUrl,
) {
    private val toolPackage = NpmHelper.makePackageName(coordinates).also {
        log.debug { "Tool package: $it" }
    }

    private val toolDir = File(basedir, NpmHelper.makePackagePath(coordinates)).also {
        log.debug { "Tool directory: $it" }
        FileHelper.createDirectories(it)
    }

    private val command = NpmCommand(toolDir).also {
        it.install(toolPackage)
    }

    fun exec(vararg args: Any) {
        command.go("exec", toolPackage, "--", *args)
    }

    fun capture(vararg args: Any): List<String> {
        return command.capture("exec", toolPackage, "--", *args)
    }

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
