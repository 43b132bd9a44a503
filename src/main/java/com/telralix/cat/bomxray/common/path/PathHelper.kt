package com.telralix.cat.bomxray.common.path

import java.nio.file.Path
import java.nio.file.Paths

/**
 * Recomputed on every access, so it follows the working directory as the JVM reports it.
 */
object PathHelper {
    /**
     * The canonical current working directory.
     */
    val cwd: Path
        get() = Paths.get("").canonical
}
