/*
 * Finds which vulnerable method signatures, listed per component, appear in a call-flow graph's
 * method set, and reports those as callable vulnerable methods. The graph's methods are gathered
 * once into a set. Each signature's function descriptor is converted to a workspace method
 * signature and looked up in that set. Each match becomes a signature DTO with one trace. The
 * result carries the analyzer name and runtime version, the matches, the injected metrics, the
 * number of components scanned and the number of distinct package URLs with a match.
 */
package com.telralix.insight.scanner.call.flow.analyzer.bomxray;

import com.google.common.annotations.VisibleForTesting;
import com.telralix.cat.bomxray.embedded.BomXrayRuntime;
import com.telralix.cat.bomxray.java.callflow2.Callflow2;
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethodKt;
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethodSignature;
import com.telralix.clm.dto.model.signature.ComponentWithSignatures;
import com.telralix.clm.dto.model.signature.ComponentWithSignaturesList;
import com.telralix.clm.dto.model.signature.FunctionSignature;
import com.telralix.clm.dto.model.signature.Signature;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO.AnalyzerDTO;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO.MetricsDTO;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO.SignatureDTO;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO.TraceDTO;
import com.telralix.insight.scanner.call.flow.analyzer.CallFlowGraphHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.sequences.SequencesKt;

import org.slf4j.Logger;

/**
 * Finds callable vulnerable methods in a workspace.
 */
public class BomXrayHandler
    implements CallFlowGraphHandler<Callflow2>
{
  @VisibleForTesting
  static final String ANALYZER_NAME = "Bom-Xray";

  private final Logger log;

  private final BomXrayRuntime bomxray;

  private final Callflow2 callflow;

  private final MetricsDTO metricsDTO;

  public BomXrayHandler(final Logger log,
                        final BomXrayRuntime bomxray,
                        final Callflow2 callflow,
                        final MetricsDTO metricsDTO)
  {
    // Null dependencies fail here at construction rather than later inside the analysis.
    this.log = Objects.requireNonNull(log);
    this.bomxray = Objects.requireNonNull(bomxray);
    this.callflow = Objects.requireNonNull(callflow);
    this.metricsDTO = Objects.requireNonNull(metricsDTO);
  }

  @Override
  public VulnerabilitySignatureAnalysisDTO buildVulnerabilitySignatureAnalysis(
      final ComponentWithSignaturesList vulnerableComponentWithSignaturesList)
  {
    // Stays zero when the component list is null or empty, so telemetry then reports no scanned
    // components.
    long scannerComponents = 0;
    boolean debug = log.isDebugEnabled();

    List<SignatureDTO> callableVulnerableMethods = new ArrayList<>();
    List<ComponentWithSignatures> components = vulnerableComponentWithSignaturesList.getComponents();

    // Keyed by package URL, so a component counts once however many signatures match. For example,
    // two components where one has three matches give a reachable count of 1.
    Set<String> componentsWithVulnerableMethods = new HashSet<>();
    if (components != null && !components.isEmpty()) {
      scannerComponents = components.size();
      log.info("Detecting callable vulnerable methods from {} vulnerable components", components.size());

      // The graph's methods are gathered once into a hash set, so each signature check is a set
      // lookup instead of a walk over the sequence; matching depends on workspace signature
      // equality.
      Set<WorkspaceMethodSignature> nonQualifiedMethods = SequencesKt.toSet(getCallFlowGraph().getMethods());
      for (ComponentWithSignatures component: components)
      {
        if (debug) {
          log.debug("Vulnerable component: {}, {} vulnerable method signatures", component.getPackageUrl(), component.getSignatures().size());
        }

        for (Signature signature: component.getSignatures()) {
          // A signature counts as found only when its converted descriptor equals a workspace
          // signature taken from the graph.
          boolean found = nonQualifiedMethods.contains(convert(signature.getFunctionSignature()));

          if (debug) {
            log.debug("Vulnerable method signature: {}{}", signature.getFunctionSignature().getFunctionDescriptor(), (found ? " FOUND" : ""));
          }

          if (found) {
            // Matches are not deduplicated, so the same signature listed under two components is
            // reported twice.
            callableVulnerableMethods.add(convert(signature));
            componentsWithVulnerableMethods.add(component.getPackageUrl());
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
    result.analyzer = new AnalyzerDTO();
    result.analyzer.name = ANALYZER_NAME;
    result.analyzer.version = bomxray.getVersion();
    result.signatures = callableVulnerableMethods;
    result.metricsDTO = metricsDTO;
    // telemetryDto is not assigned here, so this relies on a new DTO already holding one.
    result.telemetryDto.reachableComponents = componentsWithVulnerableMethods.size();
    result.telemetryDto.scannerComponents = scannerComponents;
    return result;
  }

  @VisibleForTesting
  Callflow2 getCallFlowGraph() {
    return this.callflow;
  }

  /**
   * Only the function descriptor is used; the parameters play no part in matching.
   */
  private WorkspaceMethodSignature convert(FunctionSignature methodSignature) {
    return WorkspaceMethodKt.getMethodSignature(methodSignature.getFunctionDescriptor());
  }
  
  /**
   * Copies the anchor, and puts the descriptor and parameters into a single trace.
   */
  private static SignatureDTO convert(Signature signature) {
    SignatureDTO result = new SignatureDTO();
    result.anchor = signature.getAnchor();

    TraceDTO traceDTO = new TraceDTO();
    traceDTO.functionDescriptor = signature.getFunctionSignature().getFunctionDescriptor();
    traceDTO.functionParameters = signature.getFunctionSignature().getFunctionParameters();

    // The trace list is a one-element list built with Collections.singletonList, which cannot be
    // changed later.
    result.traces = Collections.singletonList(traceDTO);
    return result;
  }
}
