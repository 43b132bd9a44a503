/*
 * Static helpers for TrueZIP files: paths relative to a directory, unmounting one archive or all
 * of them, and the byte size of a file.
 */
package com.telralix.cat.bomxray.truezip

import de.schlichtherle.truezip.file.TArchiveDetector
import de.schlichtherle.truezip.file.TFile
import de.schlichtherle.truezip.file.TVFS
import de.schlichtherle.truezip.fs.FsSyncException
import mu.KotlinLogging
import java.io.File
import java.nio.file.Paths

object TFileHelper {
    private val log = KotlinLogging.logger {  }
    @JvmStatic
    fun relativePath(directory: TFile, file: TFile): String {
        // Works on the path strings only; for example, directory /a/b and file /a/b/c/x.jar give
        // c/x.jar.
        return Paths.get(directory.path).relativize(Paths.get(file.path)).toString()
    }

    @JvmStatic
    fun unmount(file: TFile) {
        log.trace { "Unmount: $file" }
        // Sync failures are logged and swallowed, so callers go on.
        try {
            TVFS.umount(file)
        } catch (e: FsSyncException) {
            log.error(e) { "Failed to unmount: $file" }
        }
    }

    fun byteSize(file: TFile): Long {
        val parent = file.enclArchive
        // The file is not inside any archive, so the plain file system length is used.
        if (parent == null) {
            return File(file.path).length()
        }

        val innerArchive = file.innerArchive
        if (innerArchive != null) {
            // The entry is itself an archive, so it is reopened with the NULL detector to measure
            // its raw bytes instead of treating it as a directory.
            return TFile(file.parentFile, file.name, TArchiveDetector.NULL).length()
        }

        return file.file.length()
    }

    @JvmStatic
    fun unmount() {
        log.trace("Unmount")
        try {
            // Unmounts every archive mounted so far.
            TVFS.umount()
        } catch (e: FsSyncException) {
            log.error("Failed to unmount", e)
        }
    }
}
