/*
 * Immutable pairing of a scan file with a flag, both fixed at construction.
 */
package com.telralix.insight.scan.model;

import java.io.File;

/**
 * A scan file as sent for evaluation, and whether the scan holds third-party scan content.
 */
public class ClientScanResult
{
  private final File scanFile;

  private final boolean thirdPartyScanContent;

  /**
   * The flag is stored as given, and nothing here reads the file.
   */
  public ClientScanResult(final File scanFile, final boolean thirdPartyScanContent) {
    this.scanFile = scanFile;
    this.thirdPartyScanContent = thirdPartyScanContent;
  }

  public File getScanFile() {
    return scanFile;
  }

  public boolean hasThirdPartyScanContent() {
    return thirdPartyScanContent;
  }
}
