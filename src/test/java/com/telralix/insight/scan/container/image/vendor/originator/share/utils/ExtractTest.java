/*
 * Writes the same tiny layer as gzip and zstd tarballs and checks that one extraction call unpacks
 * both and enforces its size cap. layer writes a directory entry and a 10-byte os-release file
 * through whichever compressor is passed, so the two archives differ only in compression.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.zstandard.ZstdCompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ExtractTest
{
  @TempDir
  Path dir;

  /**
   * Lets a constructor reference such as GzipCompressorOutputStream::new serve as the compressor
   * even though those constructors throw IOException.
   */
  private interface Compressor
  {
    OutputStream wrap(OutputStream out) throws IOException;
  }

  private Path layer(final String name, final Compressor compressor) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Closing the tar stream also closes the compressor, which flushes its trailer before the
    // bytes are read out.
    try (TarArchiveOutputStream tar = new TarArchiveOutputStream(compressor.wrap(bytes))) {
      tar.putArchiveEntry(new TarArchiveEntry("etc/"));
      tar.closeArchiveEntry();
      byte[] content = "ID=debian\n".getBytes(StandardCharsets.UTF_8);
      TarArchiveEntry entry = new TarArchiveEntry("etc/os-release");
      entry.setSize(content.length);
      tar.putArchiveEntry(entry);
      tar.write(content);
      tar.closeArchiveEntry();
    }
    return Files.write(dir.resolve(name), bytes.toByteArray());
  }

  @Test
  void extractsGzipAndZstdLayersWithinTheSizeCap() throws IOException {
    for (Path layer : new Path[]{layer("layer.tar.gz", GzipCompressorOutputStream::new),
        layer("layer.tar.zst", ZstdCompressorOutputStream::new)}) {
      Path target = dir.resolve(layer.getFileName() + ".d");

      // 10 is the length of the one file's content, "ID=debian\n". The directory entry adds
      // nothing to that count.
      assertEquals(10, Extract.extractAllArchive(target.toString(), layer.toFile(), 1024));
      assertEquals("ID=debian\n", Files.readString(target.resolve("etc/os-release")));
      // A cap of 5 is below those 10 bytes, so the same archive must fail. A fresh target path
      // leaves the first extraction's output in place.
      assertThrows(IOException.class, () -> Extract.extractAllArchive(target + "2", layer.toFile(), 5));
    }
  }
}
