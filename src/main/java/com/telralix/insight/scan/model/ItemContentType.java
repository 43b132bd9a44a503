package com.telralix.insight.scan.model;

/**
 * An {@link ItemImpl} content-type.
 */
public enum ItemContentType
{
  /**
   * Python {@code requirements.txt} file.
   */
  PYTHON_REQUIREMENTS("pypi"),

  /**
   * Python {@code poetry.lock} file.
   */
  POETRY_LOCK("pypi"),

  /**
   * Golang {@code go.mod} file.
   */
  GO_MODULE("golang"),

  /**
   * ClairScanner file.
   */
  CLAIR_SCANNER("clair"),

  /**
   * NodeJS {@code package.json} file.
   */
  JAVASCRIPT_PACKAGE_JSON("npm"),

  /**
   * CycloneDX SBOM file.
   */
  SBOM("sbom"),

  /**
   * SPDX SBOM file.
   */
  SPDX("spdx"),

  /**
   * Conan {@code conanfile.txt} or {@code conanfile.py} file.
   */
  CONAN_FILE("conan"),

  /**
   * PHP {@code composer.json} file.
   */
  PHP_COMPOSER("composer"),

  /**
   * Ruby {@code gemfile} file.
   */
  RUBY_GEMS("gem"),

  /**
   * CocoaPods {@code Podfile} file.
   */
  COCOA_PODS("cocoapods"),

  /**
   * Conda {@code meta.yml} file.
   */
  CONDA_FILE("conda"),

  /**
   * Conda {@code conda.txt} explicit file.
   */
  CONDA_EXPLICIT_FILE("conda"),

  /**
   * CRAN packages file.
   */
  CRAN_PACKAGES_FILE("cran"),

  /**
   * Cargo {@code cargo} {@code toml} file.
   */
  CARGO("cargo"),

  /**
   * Bower package file.
   */
  BOWER_FILE("bower"),

  /**
   * Alpine package file
   */
  ALPINE_FILE("alpine"),

  /**
   * Debian package file
   */
  DEBIAN_FILE("deb"),

  /**
   * Drupal package file
   */
  DRUPAL_FILE("drupal"),

  /**
   * Yum rpm package file.
   */
  YUM_PACKAGE_FILE("rpm"),

  /**
   * Specifies the binary content is NPM file
   */
  NPM_FILE("npm"),

  /**
   * Specifies NpmInstallJSON file
   */
  NPM_FILE_SBOM("npm_sbom"),

  /**
   * Nuget {@code csproj} Project file
   */
  NUGET_CSPROJ_FILE("nuget"),

  /**
   * Nuget {@code packages.config} Project file
   */
  NUGET_PACKAGES_CONFIG_FILE("nuget"),
  /**
   * Specifies the binary content is pom.xml for maven application
   */
  MAVEN_POM_FILE("maven"),

  /**
   * Specifies the binary content is build.gradle for gradle application
   */
  GRADLE_BUILD_FILE("maven"),

  /**
   * Terraform plan file
   */
  TERRAFORM_PLAN_JSON("terraform"),

  /**
   * Swift Package.swift file
   */
  SWIFT_PACKAGE_FILE("swift"),

  /**
   * IaC related files
   */
  IAC_FILE("iac"),

  /**
   * A URI identifying a remote container
   */
  CONTAINER_URI("container"),

  /**
   * Ends the constant list; entries may share a format, e.g. several map to "pypi", "npm",
   * "conda", "nuget" or "maven", so format does not identify one constant.
   */
  ;

  /**
   * Package-ecosystem key for the content type. It is not unique across constants, so it cannot be
   * used to look up a single enum value.
   */
  public final String format;

  ItemContentType(final String format) {
    this.format = format;
  }
}
