/*
 * Reads zip entries in order from the receiver stream and recreates them under the target
 * directory, creating parent directories before each file; use closes the zip stream when done or
 * on failure.
 */
package com.telralix.cat.bomxray.common.io

import com.telralix.cat.bomxray.common.file.FileHelper
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.file.Path
import java.util.zip.ZipInputStream

/**
 * Unzip the contents of the input stream into the given directory.
 */
internal fun InputStream.unzip(dir: Path) {
    ZipInputStream(this).use { zip ->
        while (true) {
            val entry = zip.nextEntry
            if (entry == null) {
                break
            }

            // Both paths are canonicalized, so an entry name such as "../x" resolves above dir and
            // stops the whole extraction with an IOException, leaving files already written in
            // place.
            val file = File(dir.toFile(), entry.name)
            // Reject entries which would resolve outside of the target directory
            if (!file.canonicalFile.toPath().startsWith(dir.toFile().canonicalFile.toPath())) {
                throw IOException("Entry is outside of the target directory: ${entry.name}")
            }
            if (entry.isDirectory) {
                FileHelper.createDirectories(file)
            } else {
                FileHelper.createDirectories(file.parentFile)
                file.outputStream().use { output ->
                    zip.copyTo(output)
                }
            }
        }
        zip.closeEntry()
    }
}
