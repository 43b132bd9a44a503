/*
 * Reads or measures a TrueZIP file, treating a detected archive as its stored file rather than as
 * the folder TrueZIP would show.
 */
package com.telralix.insight.scan.archive;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * TrueZIP file helpers.
 */
public class TFileUtils
{
  /**
   * Opens the bytes of a file; an archive is read as the file it is stored in, not as a folder.
   */
  public static InputStream openInputStream(final TFile file) throws IOException {
    if (file.isArchive()) {
      // Rebuilding the TFile with TArchiveDetector.NULL turns off archive detection for that name,
      // so the stream yields the archive's own bytes.
      return new TFileInputStream(new TFile(file.getParentFile(), file.getName(), TArchiveDetector.NULL));
    }
    return new TFileInputStream(file);
  }

  /**
   * The number of bytes a file holds: an archive counts as the file it is stored in, a folder as the sum of its
   * files.
   */
  public static long dataLength(final TFile file) {
    if (file.isArchive()) {
      return new TFile(file.getParentFile(), file.getName(), TArchiveDetector.NULL).length();
    }
    if (file.isDirectory()) {
      long length = 0;
      for (TFile child : file.listFiles()) {
        // Recursive: a folder holding a 10-byte file and a 100-byte jar gives 110, with the jar
        // counted by its stored size rather than its contents.
        length += dataLength(child);
      }
      return length;
    }
    return file.length();
  }
}
