/*
 * Typed reads over a Properties object that is kept without being copied.
 */
package com.telralix.insight.scan.model;

import java.util.Properties;

/**
 * The settings a scan ran with, read by key with a default for an absent key.
 */
public class ScanConfiguration
{
  private Properties properties;

  private ScanConfiguration() {
  }

  public ScanConfiguration(final Properties properties) {
    this.properties = properties;
  }

  public Properties getProperties() {
    return properties;
  }

  public int getInteger(final int defaultValue, final String key) {
    final String value = properties.getProperty(key);
    // A missing or blank value gives the default. Other text is trimmed, so " 5 " gives 5; text
    // that is not an integer throws NumberFormatException.
    return value == null || value.isBlank() ? defaultValue : Integer.parseInt(value.trim());
  }

  public boolean getBoolean(final boolean defaultValue, final String key) {
    final String value = properties.getProperty(key);
    // Any trimmed text other than true, in any letter case, gives false rather than the default.
    return value == null || value.isBlank() ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  public String getString(final String defaultValue, final String key) {
    // Unlike the other getters, a blank value is returned as it is; the defaults of the Properties
    // are consulted before defaultValue.
    return properties.getProperty(key, defaultValue);
  }
}
