/*
 * Shared by the container processors of one scan, giving them the Scan being built and lookups
 * into the environment map it started with.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.Scan;

import java.util.Map;

/**
 * The scan under way and the environment variables it was given.
 */
public class ScanSession
{
  private final Scan scan;

  /**
   * May be null; getEnvVar then returns null for every name.
   */
  private final Map<String, String> envVars;

  public ScanSession(final Scan scan, final Map<String, String> envVars) {
    this.scan = scan;
    this.envVars = envVars;
  }

  public Scan getScan() {
    return scan;
  }

  /**
   * Returns null when the variable, or the whole environment, was not given.
   */
  public String getEnvVar(final String name) {
    return envVars == null ? null : envVars.get(name);
  }
}
