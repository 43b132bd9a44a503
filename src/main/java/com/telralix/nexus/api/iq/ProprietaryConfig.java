/*
 * Immutable pair of lists that toProperties turns into fresh scan settings.
 */
package com.telralix.nexus.api.iq;

import java.util.List;
import java.util.Properties;

/**
 * The packages and regular expressions that mark an application's own (proprietary) code.
 */
public class ProprietaryConfig
{
  private final List<String> packages;

  private final List<String> regexes;

  public ProprietaryConfig(final List<String> packages, final List<String> regexes) {
    this.packages = packages;
    this.regexes = regexes;
  }

  public List<String> getPackages() {
    return packages;
  }

  public List<String> getRegexes() {
    return regexes;
  }

  /**
   * A new, mutable scan configuration holding the comma-separated lists under the keys the scanner
   * reads, {@code proprietaryPackages} and {@code proprietaryRegexes}.
   */
  public Properties toProperties() {
    Properties properties = new Properties();
    // A null list leaves its key unset and an empty list writes an empty string. ['com.acme',
    // 'org.x'] becomes "com.acme,org.x".
    if (packages != null) {
      properties.setProperty("proprietaryPackages", String.join(",", packages));
    }
    if (regexes != null) {
      properties.setProperty("proprietaryRegexes", String.join(",", regexes));
    }
    return properties;
  }
}
