package com.telralix.cat.bomxray.workspace.container.truezip

import de.schlichtherle.truezip.file.TFile
import de.schlichtherle.truezip.file.TVFS
import de.schlichtherle.truezip.fs.FsSyncException

import java.nio.file.Paths

import mu.KLogger
import mu.KotlinLogging

object TFileHelper {

  /**
   * Helper for resolving relative file-paths.
   */
  @JvmStatic fun relativePath(directory: TFile, file: TFile): String =
      Paths.get(directory.path).relativize(Paths.get(file.path)).toString()

  /**
   * Helper to unmount a given file.
   */
  @JvmStatic fun unmount(file: TFile) {
    log.trace { "Unmount: $file" }
    try {
      // When invoked with an argument, unmounts the virtual file system associated with it rather
      // than all suspended archive files.
      TVFS.umount(file)
    } catch (e: FsSyncException) {
      log.error(e) { "Failed to unmount: $file" }
    }
  }

  /**
   * Declared after unmount(TFile) but initialized with the object, so it is ready before any call.
   */
  private val log: KLogger = KotlinLogging.logger {}

  /**
   * Unmount all suspended archive files.
   */
  @JvmStatic fun unmount() {
    log.trace("Unmount")
    try {
      // Without an argument this commits and unmounts every mounted archive file system, not just
      // one.
      TVFS.umount()
    } catch (e: FsSyncException) {
      log.error("Failed to unmount", e)
    }
  }
}
