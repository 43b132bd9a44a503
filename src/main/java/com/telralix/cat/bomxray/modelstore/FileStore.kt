package com.telralix.cat.bomxray.modelstore

import com.google.common.io.ByteSource
import java.io.InputStream
import org.sonatype.goodies.packageurl.PackageUrl

/**
 * Access files by coordinates.
 */
interface FileStore
{
  /**
   * Put content into store.
   */
  fun put(coordinates: PackageUrl, fileName: String, content: ByteSource)

  /**
   * Open a file from store for reading.
   *
   * Missing content is an error.
   */
  fun openStream(coordinates: PackageUrl, fileName: String): InputStream
}
