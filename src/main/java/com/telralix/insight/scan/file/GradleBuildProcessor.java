/*
 * Reads a Gradle build file into a model and turns its compile-scope dependencies into CycloneDX
 * library components, returned as an SBOM JSON string. A dependency is kept only if its
 * configuration is in the compile list and the visitor's includeResourceName accepts both its
 * group and its name. Entries under "dependencies" that have a version are processed at once;
 * versionless ones are remembered, and a later entry under "dependencies.constraints" with the
 * same coordinates is processed in their place. Processing substitutes "$" property references on
 * the dependency object itself, then drops anything failing the validity check. Exceptions that
 * escape are rethrown wrapped in a RuntimeException.
 */
package com.telralix.insight.scan.file;

import com.github.packageurl.MalformedPackageURLException;
import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;
import com.telralix.insight.scan.tools.manifests.gradle.model.ExternalDependency;
import com.telralix.insight.scan.tools.manifests.gradle.model.Property;
import com.telralix.insight.scan.tools.manifests.gradle.model.Version;
import com.telralix.insight.scan.tools.manifests.gradle.parser.GroovyBuildFileReader;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.cyclonedx.model.Component;
import org.slf4j.Logger;

/**
 * The processor for the build-related Gradle files.
 *
 */
public class GradleBuildProcessor
{
  /**
   * Matched exactly against the dependency's configuration name, so a dependency in any other
   * configuration, such as testImplementation, produces no component.
   */
  private static final List<String> SUPPORTED_JAVA_COMPILE_CONFIGURATIONS =
      Arrays.asList("api", "apiElements", "compileClasspath", "implementation", "compileOnly", "compileOnlyApi", "compile");

  /**
   * Matches '+', '(', ')' or '['. A version such as "1.+" or "[1.0,2.0)" counts as a range, and
   * isDependencyValid rejects it.
   */
  private static final Pattern VERSION_RANGE_CHARACTERS = Pattern.compile("[+()\\[]");

  /**
   * The logger comes from the visitor, so messages go to the visitor's log.
   */
  private final Logger log;

  private final FileVisitor fileVisitor;

  /**
   * One reader is kept per processor and reused on every call to process.
   */
  private final GroovyBuildFileReader buildFileReader = new GroovyBuildFileReader();

  public GradleBuildProcessor(final FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
  }

  public String process(final TFile file) {
    log.debug("Processing build.gradle file: {}", file.getAbsolutePath());
    final List<Component> components = new ArrayList<>();
    final BuildModel buildModel;
    try {
      buildModel = buildFileReader.read(file);
      // Collects dependencies declared without a version. Constraint entries are matched against
      // these by coordinates, not by set equality, so duplicates here make no difference.
      final Set<ExternalDependency> dependenciesWithMissingVersions = new HashSet<>();

      for (ExternalDependency dependency : buildModel.getDependencies()) {
        if (isSupportedCompileConfiguration(dependency) && !isSensitiveContent(dependency)) {
          if (isDeclaredInDependencySection(dependency)) {
            // A null version string means the declaration has no version. It can still be emitted
            // later if a matching constraint follows.
            if (dependency.getVersionString() != null) {
              processDependency(buildModel, dependency, components);
            }
            else {
              dependenciesWithMissingVersions.add(dependency);
            }
          }
          else if (isDeclaredInConstraintsSection(dependency)) {
            // Only a constraint matching a versionless declaration seen earlier in the iteration
            // is emitted. A constraint with no such match is ignored, and so is one that comes
            // before its declaration.
            if (isVersionSuppliedByDependencyDeclaredInConstraint(dependency, dependenciesWithMissingVersions)) {
              processDependency(buildModel, dependency, components);
            }
          }
        }
      }
      // If nothing qualified, the component list is empty.
      return SbomUtils.createSbomJsonString(components);
    }
    catch (Exception e) {
      // Any exception from reading or processing, checked or not, ends up wrapped in this
      // unchecked exception.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns true, which excludes the dependency, as soon as the visitor rejects either the group
   * or the name.
   */
  private boolean isSensitiveContent(final ExternalDependency dependency) {
    return !fileVisitor.includeResourceName(dependency.getGroup()) ||
        !fileVisitor.includeResourceName(dependency.getName());
  }

  private boolean isSupportedCompileConfiguration(final ExternalDependency dependency) {
    return SUPPORTED_JAVA_COMPILE_CONFIGURATIONS.contains(dependency.getConfigurationName());
  }

  /**
   * A dependency is valid only when group, name and extension are non-blank, the Version object is
   * non-null, and the version string is non-blank with no range characters. For example, "2.13.1"
   * passes and "2.+" fails.
   */
  private boolean isDependencyValid(final ExternalDependency dependency) {
    if (StringUtils.isBlank(dependency.getGroup()) || StringUtils.isBlank(dependency.getName()) ||
        StringUtils.isBlank(dependency.getExtension())) {
      return false;
    }
    if (dependency.getVersion() == null || StringUtils.isBlank(dependency.getVersionString())) {
      return false;
    }
    // find() looks anywhere in the string, so one range character anywhere is enough to reject it.
    final Matcher matcher = VERSION_RANGE_CHARACTERS.matcher(dependency.getVersionString());
    return !matcher.find();
  }

  private boolean isDeclaredInDependencySection(final ExternalDependency dependency) {
    // The call path must equal "dependencies" exactly. An entry with any other path is neither a
    // plain declaration nor a constraint, and it is skipped.
    return Objects.equals("dependencies", dependency.getCallPath());
  }

  private boolean isDeclaredInConstraintsSection(final ExternalDependency dependency) {
    return Objects.equals("dependencies.constraints", dependency.getCallPath());
  }

  /**
   * Checks whether a constraint supplies the version of a dependency that was declared without one.
   */
  private boolean isVersionSuppliedByDependencyDeclaredInConstraint(
      final ExternalDependency dependency,
      final Set<ExternalDependency> dependenciesWithoutVersion)
  {
    // A linear scan that compares group, name, classifier and extension but not version.
    // Objects.equals makes two null classifiers count as equal.
    for (ExternalDependency dependencyWithoutVersion : dependenciesWithoutVersion) {
      if (Objects.equals(dependency.getGroup(), dependencyWithoutVersion.getGroup()) &&
          Objects.equals(dependency.getName(), dependencyWithoutVersion.getName()) &&
          Objects.equals(dependency.getClassifier(), dependencyWithoutVersion.getClassifier()) &&
          Objects.equals(dependency.getExtension(), dependencyWithoutVersion.getExtension())) {
        return true;
      }
    }
    return false;
  }

  private void processDependency(
      final BuildModel buildModel,
      final ExternalDependency dependency,
      final List<Component> components)
  {
    // The resolved values are written back into the dependency object, so the model's dependency
    // is changed by this call.
    final List<Property> properties = buildModel.getProperties();
    dependency.setGroup(resolveValueFromProperties(dependency.getGroup(), properties));
    dependency.setName(resolveValueFromProperties(dependency.getName(), properties));
    dependency.setExtension(resolveValueFromProperties(dependency.getExtension(), properties));
    // The version is looked up only when the version string starts with "$". A literal version
    // such as "1.0" is kept as it is.
    if (dependency.getVersionString().startsWith("$")) {
      final Version version = resolveVersionFromProperties(dependency.getVersion(), properties);
      // If the property is unknown, the version becomes null, and isDependencyValid then rejects
      // the dependency.
      dependency.setVersion(version);
    }
    if (isDependencyValid(dependency)) {
      // The classifier is resolved only when one is present. If it resolves to null or blank, for
      // example an unknown property, no component is created. Without a classifier, the component
      // is created directly.
      if (StringUtils.isNotBlank(dependency.getClassifier())) {
        final String classifier = resolveValueFromProperties(dependency.getClassifier(), properties);
        if (StringUtils.isNotBlank(classifier)) {
          dependency.setClassifier(classifier);
          createComponent(dependency, components);
        }
      }
      else {
        createComponent(dependency, components);
      }
    }
  }

  /**
   * Returns null when the property cannot be found. Otherwise it builds a new Version from the
   * resolved value and copies over prefer, reject, require and strictly from the original.
   */
  private Version resolveVersionFromProperties(final Version version, final List<Property> properties) {
    final String value = resolveValueFromProperties(version.getValue(), properties);
    if (value == null) {
      return null;
    }

    final Version update = new Version(value);
    update.setPrefer(version.getPrefer());
    update.setReject(version.getReject());
    update.setRequire(version.getRequire());
    update.setStrictly(version.getStrictly());
    return update;
  }

  private String resolveValueFromProperties(final String value, final List<Property> properties) {
    if (value != null && value.startsWith("$")) {
      // Every '$', '{' and '}' character is stripped, so "${jacksonVersion}" and "$jacksonVersion"
      // both become "jacksonVersion". The first property with that name wins.
      final String propertyName = value.replaceAll("[${}]", "");
      for (Property property : properties) {
        if (Objects.equals(propertyName, property.getName())) {
          return property.getValue();
        }
      }
      // A reference to an unknown property resolves to null, not to the raw "$" text.
      return null;
    }
    // Values without "$", including null, are returned unchanged.
    return value;
  }


  private void createComponent(final ExternalDependency dependency, final List<Component> components) {
    try {
      final Component component = SbomUtils.createLibraryComponent(dependency.getName(), dependency.getVersionString());
      component.setGroup(dependency.getGroup());
      // Every component emitted here gets REQUIRED scope, whatever the dependency's configuration.
      component.setScope(Component.Scope.REQUIRED);
      // The Maven package URL is built from name, group, version, extension and classifier. If it
      // is malformed, the exception is logged below and the component is not added.
      component.setPurl(SbomUtils.createMavenPackageUrl(
          dependency.getName(),
          dependency.getGroup(),
          dependency.getVersionString(),
          dependency.getExtension(),
          dependency.getClassifier()));
      components.add(component);
    }
    catch (MalformedPackageURLException e) {
      log.debug("Invalid coordinates found in the file build.gradle", e);
    }
  }

}
