/*
 * Holds a finished local scan together with the file written from it. Both values are fixed by the
 * constructor and returned exactly as passed, with no check for null.
 */
package com.telralix.nexus.api.iq.scan;

import com.telralix.insight.scan.model.Scan;

import java.io.File;

/**
 * A local scan: its model and the scan file written from it, which evaluation uploads.
 */
public class ScanResult
{
  private final Scan scan;

  private final File scanFile;

  public ScanResult(final Scan scan, final File scanFile) {
    this.scan = scan;
    this.scanFile = scanFile;
  }

  public Scan getScan() {
    return scan;
  }

  public File getScanFile() {
    return scanFile;
  }
}
