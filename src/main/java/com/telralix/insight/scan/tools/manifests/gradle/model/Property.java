/*
 * Immutable pairing of a name and a value, both fixed at construction; either may be null.
 */
package com.telralix.insight.scan.tools.manifests.gradle.model;

/**
 * A property a build file sets ({@code ext} or {@code def}).
 */
public class Property
{
  private final String name;

  private final String value;

  public Property(final String name, final String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
