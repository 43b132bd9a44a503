/*
 * Declares the build step that returns a handler over the built graph. Its factory always wires
 * the BomXray extractor with a fresh runtime and a configuration made from the analysis config.
 */
package com.telralix.insight.scanner.call.flow.analyzer;

import com.telralix.insight.scanner.call.flow.analyzer.bomxray.BomXrayConfiguration;
import com.telralix.insight.scanner.call.flow.analyzer.bomxray.BomXrayExtractor;
import com.telralix.insight.scanner.call.flow.analyzer.bomxray.BomXrayRuntime;

import java.io.IOException;

import org.slf4j.Logger;

/**
 * Builds the call-flow graph of the scan targets of a {@link CallFlowAnalysisConfig}.
 */
public interface CallFlowGraphExtractor {
  /**
   * The handler's graph type is left open, so callers only match signatures through it.
   */
  CallFlowGraphHandler<?> buildCallFlowGraph() throws IOException, CallFlowGraphBuildException;

  /**
   * Creates the extractor of the given analysis inputs.
   */
  static CallFlowGraphExtractor newInstance(final Logger log, final CallFlowAnalysisConfig config) {
    return new BomXrayExtractor(log, new BomXrayRuntime(), new BomXrayConfiguration(config));
  }
}
