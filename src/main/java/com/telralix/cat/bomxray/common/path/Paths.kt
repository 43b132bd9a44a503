package com.telralix.cat.bomxray.common.path

import java.nio.file.Path
import java.nio.file.Paths

/**
 * Get the canonical path.
 */
val Path.canonical: Path
    get() = toFile().canonicalFile.toPath()

/**
 * Create a new [Path] instance with the given string path.
 */
fun String.toPath(): Path = Paths.get(this)
