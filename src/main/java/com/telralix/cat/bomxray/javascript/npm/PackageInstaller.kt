package com.telralix.cat.bomxray.javascript.npm

import org.sonatype.goodies.packageurl.PackageUrl
import java.nio.file.Path

interface PackageInstaller {
    /** Target basedir. */
    val basedir: Path

    /** Enable or disable verbose mode. */
    val verbose: Boolean

    /** Reference to the .npmrc file to use. */
    val npmrc: Npmrc

    /** Package modules directory. */
    val modulesDir: Path
        get() = basedir.resolve("node_modules")

    /**
     * Installs an NPM [coordinates] into [basedir].
     *
     * @return Path of the resolved package.
     */
    fun install(coordinates: PackageUrl): Path
}
