package com.telralix.nexus.api.common;

import java.util.List;
import java.util.Properties;

/**
 * The analysis options required to enrich the call flow graph data.
 */
public class CallflowOptions {
  /**
   * The fields are public and mutable, and the constructor stores the given references without
   * copying them.
   */
  public List<String> scanTargets;
  public List<String> namespaces;
  public Properties additionalConfiguration;

  public CallflowOptions(final List<String> scanTargets, final List<String> namespaces,
      final Properties additionalConfiguration) {
    this.scanTargets = scanTargets;
    this.namespaces = namespaces;
    this.additionalConfiguration = additionalConfiguration;
  }
}
