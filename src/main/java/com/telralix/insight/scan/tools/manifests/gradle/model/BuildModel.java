/*
 * Mutable holder filled through its list getters; nothing here sorts entries or removes
 * duplicates.
 */
package com.telralix.insight.scan.tools.manifests.gradle.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a Gradle build file declares: its external dependencies and constraints, in file order, and
 * its properties.
 */
public class BuildModel
{
  /**
   * Kept in the order entries are added.
   */
  private final List<ExternalDependency> dependencies = new ArrayList<>();

  private final List<Property> properties = new ArrayList<>();

  public List<ExternalDependency> getDependencies() {
    return dependencies;
  }

  public List<Property> getProperties() {
    return properties;
  }
}
