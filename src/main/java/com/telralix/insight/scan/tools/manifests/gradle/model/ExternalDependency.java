/*
 * A module coordinate read from a build file. The configuration name and call path are fixed at
 * construction; the other fields are set afterward.
 */
package com.telralix.insight.scan.tools.manifests.gradle.model;

/**
 * A module dependency or constraint of a build file, in the configuration it is declared for.
 */
public class ExternalDependency
{
  private final String configurationName;

  private final String callPath;

  /**
   * Group, name and classifier stay null until set.
   */
  private String group;

  private String name;

  /**
   * Defaults to jar, which SbomUtils.createMavenPackageUrl leaves out of the package URL; only
   * another extension appears there, as the type qualifier.
   */
  private String extension = "jar";

  private String classifier;

  private Version version;

  /**
   * @param callPath the enclosing blocks, joined by dots: {@code dependencies} or
   *                 {@code dependencies.constraints} for the build's own dependencies
   */
  public ExternalDependency(final String configurationName, final String callPath) {
    this.configurationName = configurationName;
    this.callPath = callPath;
  }

  public String getConfigurationName() {
    return configurationName;
  }

  public String getCallPath() {
    return callPath;
  }

  public String getGroup() {
    return group;
  }

  public void setGroup(final String group) {
    this.group = group;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getExtension() {
    return extension;
  }

  public void setExtension(final String extension) {
    this.extension = extension;
  }

  public String getClassifier() {
    return classifier;
  }

  public void setClassifier(final String classifier) {
    this.classifier = classifier;
  }

  public Version getVersion() {
    return version;
  }

  /**
   * A Version may carry rich-version parts, but getVersionString exposes only its plain value.
   */
  public void setVersion(final Version version) {
    this.version = version;
  }

  /**
   * The version's value, or null when no version is declared.
   */
  public String getVersionString() {
    return version == null ? null : version.getValue();
  }
}
