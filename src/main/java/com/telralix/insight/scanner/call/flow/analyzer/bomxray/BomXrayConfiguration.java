/*
 * Wraps a CallFlowAnalysisConfig and, at construction, derives the thread count and the call-graph
 * algorithm from its properties, passing scan targets and namespaces straight through. Because
 * getProperty prefixes keys with "callFlow", the properties read are callFlowThreadCount and
 * callFlowAlgorithm. An absent property keeps the default, while an unparsable one makes the
 * constructor throw.
 */
package com.telralix.insight.scanner.call.flow.analyzer.bomxray;

import com.telralix.cat.bomxray.callgraph.CallgraphAlgorithm;
import com.telralix.insight.scanner.call.flow.analyzer.CallFlowAnalysisConfig;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BomXrayConfiguration {
  private final CallFlowAnalysisConfig delegateConfig;

  /**
   * Defaults to half the processors, rounded down and at least 1; for example, 8 processors give 4
   * and 1 processor gives 1.
   */
  private int threadCount = Math.max(Runtime.getRuntime().availableProcessors() / 2, 1);

  @NotNull
  private CallgraphAlgorithm algorithm = CallgraphAlgorithm.CHA;

  public BomXrayConfiguration(final CallFlowAnalysisConfig delegateConfig) {
    this.delegateConfig = Objects.requireNonNull(delegateConfig);
    parseAndSetThreadCount(delegateConfig.getProperty("ThreadCount"));
    parseAndSetAlgorithm(delegateConfig.getProperty("Algorithm"));
  }

  public int getThreadCount() {
    return threadCount;
  }

  private void parseAndSetThreadCount(@Nullable final String value) {
    if (value != null) {
      // Surrounding whitespace is allowed; non-numeric text throws NumberFormatException, which is
      // itself an IllegalArgumentException.
      int valueInt = Integer.parseInt(value.trim());
      // Zero and negative values are rejected, and 1 is accepted.
      if (valueInt < 1) {
        throw new IllegalArgumentException("Thread-count must be greater than 1");
      }
      threadCount = valueInt;
    }
  }

  @NotNull
  public CallgraphAlgorithm getAlgorithm() {
    return algorithm;
  }

  private void parseAndSetAlgorithm(@Nullable final String value) {
    if (value != null) {
      try {
        // Any exception from parse becomes an IllegalArgumentException naming the raw value,
        // without the original cause.
        algorithm = CallgraphAlgorithm.CHA.parse(value);
      }
      catch (Exception e) {
        throw new IllegalArgumentException("Unknown algorithm: " + value);
      }
    }
  }

  public List<String> getScanTargets() {
    return delegateConfig.getScanTargets();
  }

  public List<String> getApplicationNamespaces() {
    return delegateConfig.getApplicationNamespaces();
  }
}
