/*
 * Reads and writes files under one root directory, using paths relative to that root. Both store
 * overloads and openStream pass the path through file, which throws before any I/O if the path
 * escapes the root once normalized. For writes it also creates any missing parent directories
 * first. Stored files are created or truncated, so their old content is fully replaced.
 */
package com.telralix.cat.bomxray.maven

import com.telralix.cat.bomxray.common.file.FileHelper
import mu.KotlinLogging
import java.io.File
import java.io.InputStream
import java.io.Reader
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.util.UUID

/**
 * Helper to manage writing to a local repository file system.
 */
class LocalRepositoryHelper(private val directory: File) {
  companion object {
    private val log = KotlinLogging.logger { }
  }

  private val traversalToken = UUID.randomUUID().toString() // ensure tokenized path will never exist

  fun store(path: String, content: InputStream) {
    log.trace { "Store: $path" }
    val file = file(directory, path, true)
    // The content stream is read to its end but not closed here; the caller still owns it.
    Files.newOutputStream(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING).use { output ->
      content.copyTo(output)
    }
  }

  fun store(path: String, content: Reader) {
    log.trace { "Store: $path" }
    val file = file(directory, path, true)
    Files.newBufferedWriter(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING).use { writer ->
      content.copyTo(writer)
    }
  }

  fun openStream(path: String): InputStream {
    log.trace { "Open-stream: $path" }
    val file = file(directory, path, false)
    return Files.newInputStream(file.toPath(), StandardOpenOption.READ)
  }

  private fun file(baseDir: File, path: String, create: Boolean): File {
    // The check only works on the path text. For example, "a/../../x" normalizes to "../x", which
    // no longer starts with the token, so it throws; "a/../b" becomes "<token>/b" and passes.
    if (!Paths.get(traversalToken, path).normalize().startsWith(traversalToken)) {
      throw IllegalStateException("Directory traversal detected: $path")
    }
    val file = File(baseDir, path)
    if (create) {
      FileHelper.createDirectories(file.parentFile.toPath())
    }
    return file
  }
}
