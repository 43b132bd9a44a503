/*
 * Holds the format version of a module index; ModuleIoManager always overwrites the default.
 */
package com.telralix.insight.scan.module.model;

/**
 * A module of a build, read from its module index file. A new module carries the format version
 * this library writes.
 */
public class Module
{
  private String formatVersion = "1";

  public String getFormatVersion() {
    return formatVersion;
  }

  /**
   * Stores the value as given, null included.
   */
  public void setFormatVersion(final String formatVersion) {
    this.formatVersion = formatVersion;
  }
}
