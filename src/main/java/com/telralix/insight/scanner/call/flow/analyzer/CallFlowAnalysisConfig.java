package com.telralix.insight.scanner.call.flow.analyzer;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Holds the inputs for call-flow analysis. The list getters never return null; properties may be
 * null.
 */
public class CallFlowAnalysisConfig {

  private final List<String> scanTargets;

  private final List<String> applicationNamespaces;

  private final Properties properties;

  /**
   * Creates a new CallFlowAnalysisConfig object.
   * @param scanTargets list of artifacts files to be scanned; {@code null} is treated as an empty list
   * @param applicationNamespaces list of namespaces of the classes of the application being scanned, used to generate entry points
   * @param properties the analysis properties
   */
  public CallFlowAnalysisConfig(final List<String> scanTargets,
                                final List<String> applicationNamespaces,
                                final Properties properties) {
    this.scanTargets = emptyListIfNull(scanTargets);
    this.applicationNamespaces = emptyListIfNull(applicationNamespaces);
    this.properties = properties;
  }

  public List<String> getScanTargets() {
    return scanTargets;
  }

  public List<String> getApplicationNamespaces() {
    return applicationNamespaces;
  }

  public String getProperty(final String key) {
    // The key is prefixed, so getProperty("ThreadCount") reads "callFlowThreadCount". A null
    // Properties yields null for every key.
    return properties != null ? properties.getProperty("callFlow" + key) : null;
  }

  private <T> List<T> emptyListIfNull(final List<T> list) {
    // The given list is kept as is, not copied; the empty fallback is immutable.
    return list != null ? list : Collections.emptyList();
  }
}
