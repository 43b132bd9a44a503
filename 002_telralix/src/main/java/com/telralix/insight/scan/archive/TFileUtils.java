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
      return new TFileInputStream(new TFile(file.getParentFile(), file.getName(), TArchiveDetector.NULL));
    }
    return new TFileInputStream(file);
  }
}
