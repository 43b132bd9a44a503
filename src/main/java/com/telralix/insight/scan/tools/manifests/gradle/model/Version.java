/*
 * Holds a fixed value plus four optional rich-version parts that are set after construction.
 */
package com.telralix.insight.scan.tools.manifests.gradle.model;

/**
 * A dependency version: its value, and Gradle's rich-version parts where the build file gives them.
 */
public class Version
{
  /**
   * Final, so the value never changes after construction; only the parts can be set later.
   */
  private final String value;

  /**
   * Each part stays null until its setter runs.
   */
  private String prefer;

  private String reject;

  private String require;

  private String strictly;

  public Version(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public String getPrefer() {
    return prefer;
  }

  public void setPrefer(final String prefer) {
    this.prefer = prefer;
  }

  public String getReject() {
    return reject;
  }

  public void setReject(final String reject) {
    this.reject = reject;
  }

  public String getRequire() {
    return require;
  }

  public void setRequire(final String require) {
    this.require = require;
  }

  public String getStrictly() {
    return strictly;
  }

  public void setStrictly(final String strictly) {
    this.strictly = strictly;
  }
}
