/*
 * Checked exception that carries a ScanResult error code alongside an optional cause, so callers
 * can report a scan failure by its code rather than by its message.
 */
package com.telralix.insight.scan.container.image;

import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;

public class ContainerImageScanException
    extends Exception
{
  private final ScanResult.ScanErrorCode errorCode;

  public ContainerImageScanException(final ScanResult.ScanErrorCode errorCode, final Exception e) {
    super(e);
    this.errorCode = errorCode;
  }

  public ContainerImageScanException(final ScanResult.ScanErrorCode errorCode) {
    this.errorCode = errorCode;
  }

  public ScanResult.ScanErrorCode getErrorCode() {
    return errorCode;
  }
}
