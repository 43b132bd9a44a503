/*
 * Maps package coordinates plus a file name to a path under a base directory, then writes or reads
 * that file's bytes. Both put and openStream resolve the path through file(), so the same
 * coordinates and name always reach the same file. Maven coordinates get a readable nested layout,
 * and every other type goes under a three-level directory tree taken from the SHA-1 of the
 * coordinate string.
 */
package com.telralix.cat.bomxray.modelstore

import com.google.common.hash.Hashing
import com.google.common.io.ByteSource
import com.telralix.cat.bomxray.common.file.FileHelper
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import mu.KotlinLogging
import org.sonatype.goodies.packageurl.PackageUrl

/**
 * [FileStore] that uses a local directory using [File].
 */
class LocalFileStore(private val baseDirectory: File) : FileStore
{
  companion object
  {
    private val log = KotlinLogging.logger {}
  }

  // For maven, namespace segments become directories, e.g. namespace [org, example], name lib,
  // version 1.0, file a.json gives maven/org/example/lib/1.0/a.json.
  private fun file(coordinates: PackageUrl, fileName: String): File
  {
    val buff = StringBuilder()
    if (coordinates.type == "maven") {
      buff.append("maven/")
      coordinates.namespace?.let {
        buff.append(it.joinToString("/")).append('/')
      }
      buff.append(coordinates.name).append('/').append(coordinates.version).append('/')
    }
    else {
      // other types are spread over a sha1-based directory tree
      val sha1 = Hashing.sha1().hashString(coordinates.toString(), Charsets.UTF_8).toString()
      // The hex digest has 40 characters; its first three two-character slices make the
      // directories, e.g. a digest starting a1b2c3 gives unknown/a1/b2/c3/<digest>/<fileName>.
      buff.append("unknown/")
      buff.append(sha1.substring(0, 2)).append('/')
      buff.append(sha1.substring(2, 4)).append('/')
      buff.append(sha1.substring(4, 6)).append('/')
      buff.append(sha1).append('/')
    }
    buff.append(fileName)
    // The canonical form resolves dot segments and links, so the logged and returned path is
    // absolute.
    val file = File(baseDirectory, buff.toString()).canonicalFile
    log.trace { "File: $file" }
    return file
  }

  override fun put(coordinates: PackageUrl, fileName: String, content: ByteSource)
  {
    log.trace { "Put: $coordinates $fileName < $content" }

    val file = file(coordinates, fileName)
    // The parent directory must exist before the output stream opens.
    FileHelper.createDirectories(file.parentFile)

    // The size is read before copying; a mismatch with the copied count is only logged, and the
    // written file is kept.
    val size = content.size()
    val count = content.openStream().use { input ->
      file.outputStream().use { output ->
        input.copyTo(output)
      }
    }

    if (count != size) {
      log.warn { "Content truncated; copied $count bytes of a total of $size bytes" }
    }
  }

  override fun openStream(coordinates: PackageUrl, fileName: String): InputStream
  {
    log.trace { "Open (stream): $coordinates $fileName" }
    val file = file(coordinates, fileName)
    // A missing file is an error, not null; the caller owns and must close the returned stream.
    if (!file.exists()) {
      throw FileNotFoundException("Missing file: $file")
    }
    return file.inputStream()
  }

  override fun toString(): String
  {
    return ToStringBuilder.create(this::class)
        .add("baseDirectory", baseDirectory)
        .build()
  }
}
