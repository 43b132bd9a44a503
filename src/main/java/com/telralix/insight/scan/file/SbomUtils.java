/*
 * Builds CycloneDX data: library components from a name and version, a Maven package URL from a
 * coordinate, and a BOM rendered as JSON from a component list. The list is set on the BOM as
 * given.
 */
package com.telralix.insight.scan.file;

import com.github.packageurl.MalformedPackageURLException;
import com.github.packageurl.PackageURL;

import java.util.List;
import java.util.TreeMap;

import org.cyclonedx.Version;
import org.cyclonedx.exception.GeneratorException;
import org.cyclonedx.generators.BomGeneratorFactory;
import org.cyclonedx.model.Bom;
import org.cyclonedx.model.Component;

/**
 * CycloneDX SBOM helpers.
 */
class SbomUtils
{
  static String createSbomJsonString(final List<Component> components) throws GeneratorException {
    final Bom bom = new Bom();
    bom.setComponents(components);
    // Always written as CycloneDX 1.5 JSON; a generator failure surfaces as GeneratorException.
    return BomGeneratorFactory.createJson(Version.VERSION_15, bom).toJsonString();
  }

  static Component createLibraryComponent(final String name, final String version) {
    final Component component = new Component();
    component.setType(Component.Type.LIBRARY);
    component.setName(name);
    component.setVersion(version);
    return component;
  }

  /**
   * A {@code pkg:maven} URL; the extension becomes the {@code type} qualifier unless it is
   * {@code jar}.
   */
  static String createMavenPackageUrl(final String name, final String group, final String version,
                                      final String extension, final String classifier)
      throws MalformedPackageURLException
  {
    // A sorted map, so the qualifiers come out in name order.
    final TreeMap<String, String> qualifiers = new TreeMap<>();
    // A null or blank classifier adds no qualifier.
    if (classifier != null && !classifier.isBlank()) {
      qualifiers.put("classifier", classifier);
    }
    // A null extension adds no type either. For example, group g, name n, version 1, extension pom
    // and no classifier give pkg:maven/g/n@1?type=pom.
    if (extension != null && !"jar".equals(extension)) {
      qualifiers.put("type", extension);
    }
    return new PackageURL(PackageURL.StandardTypes.MAVEN, group, name, version, qualifiers, null).canonicalize();
  }
}
