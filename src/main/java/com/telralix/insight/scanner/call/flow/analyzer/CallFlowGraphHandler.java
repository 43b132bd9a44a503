/*
 * A single step: given components with their vulnerable signatures, it answers the signature
 * analysis computed from the graph already built.
 */
package com.telralix.insight.scanner.call.flow.analyzer;

import com.telralix.clm.dto.model.signature.ComponentWithSignaturesList;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO;

/**
 * Matches vulnerable method signatures against a built call-flow graph.
 *
 * @param <T> the type of the call-flow graph
 */
public interface CallFlowGraphHandler<T> {
  VulnerabilitySignatureAnalysisDTO buildVulnerabilitySignatureAnalysis(ComponentWithSignaturesList componentWithSignaturesList);
}
