/*
 * Thin wrappers over java.nio and Kotlin file helpers; each File overload forwards to its Path
 * form.
 */
package com.telralix.cat.bomxray.common.file

import java.io.File
import java.nio.file.Files
import java.nio.file.Path

object FileHelper {
    /**
     * Creates the directory and its missing parents; an existing directory is left as it is.
     */
    fun createDirectories(dir: Path) {
        Files.createDirectories(dir)
    }

    fun createDirectories(dir: File) = createDirectories(dir.toPath())

    /**
     * Deletes a file, or a directory with its contents; a missing path is ignored.
     */
    fun delete(path: Path) {
        // Kotlin's deleteRecursively reports failure by returning false rather than throwing, and
        // this method returns nothing.
        path.toFile().deleteRecursively()
    }

    fun delete(file: File) = delete(file.toPath())
}
