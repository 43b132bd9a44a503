/*
 * Matches vulnerable method signatures against the methods in a prebuilt call graph and reports
 * the ones present as callable. buildVulnerabilitySignatureAnalysis rebuilds every graph method
 * with empty qualifiers once. Then, for each signature of each component, it parses the function
 * descriptor through the runtime and checks set membership. Each match becomes a SignatureDTO with
 * a single trace. The result always carries the analyzer name, the runtime version and the metrics
 * handed over by the extractor, even when there are no components or no matches.
 */
package com.telralix.insight.scanner.call.flow.analyzer.bomxray;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Streams;
import com.telralix.cat.bomxray.callgraph.Callgraph;
import com.telralix.cat.bomxray.skeleton.MethodSignature;
import com.telralix.cat.bomxray.skeleton.Qualifiers;
import com.telralix.clm.dto.model.signature.ComponentWithSignatures;
import com.telralix.clm.dto.model.signature.ComponentWithSignaturesList;
import com.telralix.clm.dto.model.signature.FunctionSignature;
import com.telralix.clm.dto.model.signature.Signature;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO;
import com.telralix.insight.scanner.call.flow.analyzer.CallFlowGraphHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class BomXrayHandler implements CallFlowGraphHandler<Callgraph> {
  @VisibleForTesting
  static final String ANALYZER_NAME = "Bom-Xray";

  private final Logger log;

  private final BomXrayRuntime bomxray;

  private final Callgraph callgraph;

  private final VulnerabilitySignatureAnalysisDTO.MetricsDTO metricsDTO;

  public BomXrayHandler(final Logger log, final BomXrayRuntime bomxray, final Callgraph callgraph, final VulnerabilitySignatureAnalysisDTO.MetricsDTO metricsDTO) {
    this.log = Objects.requireNonNull(log);
    this.bomxray = Objects.requireNonNull(bomxray);
    this.callgraph = Objects.requireNonNull(callgraph);
    this.metricsDTO = Objects.requireNonNull(metricsDTO);
  }

  @Override
  public VulnerabilitySignatureAnalysisDTO buildVulnerabilitySignatureAnalysis(final ComponentWithSignaturesList vulnerableComponentWithSignaturesList) {
    boolean debug = log.isDebugEnabled();
    List<VulnerabilitySignatureAnalysisDTO.SignatureDTO> callableVulnerableMethods = new ArrayList<>();
    List<ComponentWithSignatures> components = vulnerableComponentWithSignaturesList.getComponents();
    // A null or empty component list skips matching entirely, leaving the result with an empty
    // signatures list.
    if (components != null && !components.isEmpty()) {

      log.info("Detecting callable vulnerable methods from {} vulnerable components", components.size());

      // pre-process call-graph to convert to non-qualified method-signatures
      Set<MethodSignature> nonQualifiedMethods = Streams.stream(getCallFlowGraph().getMethods().iterator())
          .map(method -> new MethodSignature(method.getOwner(), method.getName(), method.getDescriptor(), Qualifiers.empty()))
          .collect(Collectors.toSet());

      for (ComponentWithSignatures component : components) {
        if (debug) {
          log.debug("Vulnerable component: {}, {} vulnerable method signatures", component.getPackageUrl(), component.getSignatures().size());
        }

        for (Signature signature : component.getSignatures()) {
          // The descriptor is parsed through the runtime on every lookup; a parse failure
          // propagates out of this method.
          boolean found = nonQualifiedMethods.contains(convert(signature.getFunctionSignature()));

          if (debug) {
            log.debug("Vulnerable method signature: {}{}", signature.getFunctionSignature().getFunctionDescriptor(), found ? " FOUND" : "");
          }

          if (found) {
            // A match is appended once per occurrence, so the same signature listed under two
            // components is reported twice.
            callableVulnerableMethods.add(convert(signature));
          }
        }
      }

      if (callableVulnerableMethods.isEmpty()) {
        log.info("No callable vulnerable methods found");
      }
      else {
        log.info("Found {} callable vulnerable methods", callableVulnerableMethods.size());
      }
    }
    else {
      log.info("No vulnerable components found");
    }

    VulnerabilitySignatureAnalysisDTO result = new VulnerabilitySignatureAnalysisDTO();
    result.analyzer = new VulnerabilitySignatureAnalysisDTO.AnalyzerDTO();
    result.analyzer.name = ANALYZER_NAME;
    result.analyzer.version = bomxray.getVersion();
    // The list is the mutable ArrayList built above, and it is empty when nothing matched.
    result.signatures = callableVulnerableMethods;
    result.metricsDTO = metricsDTO;

    return result;
  }

  @VisibleForTesting
  Callgraph getCallFlowGraph() {
    return callgraph;
  }

  /**
   * Delegates descriptor parsing to the runtime so the lookup key uses the same parser family as
   * the call graph.
   */
  private MethodSignature convert(final FunctionSignature signature) {
    return bomxray.parseMethodSignature(signature.getFunctionDescriptor());
  }

  private static VulnerabilitySignatureAnalysisDTO.SignatureDTO convert(final Signature signature) {
    VulnerabilitySignatureAnalysisDTO.SignatureDTO result = new VulnerabilitySignatureAnalysisDTO.SignatureDTO();
    result.anchor = signature.getAnchor();

    VulnerabilitySignatureAnalysisDTO.TraceDTO trace = new VulnerabilitySignatureAnalysisDTO.TraceDTO();
    trace.functionDescriptor = signature.getFunctionSignature().getFunctionDescriptor();
    trace.functionParameters = signature.getFunctionSignature().getFunctionParameters();
    // Each reported signature gets exactly one trace, in an immutable single-element list, copied
    // from its function descriptor and parameters.
    result.traces = Collections.singletonList(trace);

    return result;
  }
}
