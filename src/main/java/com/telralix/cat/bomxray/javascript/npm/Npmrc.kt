package com.telralix.cat.bomxray.javascript.npm

import java.nio.file.Path

/**
 * Chooses which .npmrc an install uses: none, the default, or a file at a given path.
 */
sealed class Npmrc {
    /** No .npmrc file. */
    object None : Npmrc()

    /** Default .npmrc file. */
    object Default : Npmrc()

    /** Custom .npmrc file at [path]. */
    data class File(val path: Path) : Npmrc()
}
