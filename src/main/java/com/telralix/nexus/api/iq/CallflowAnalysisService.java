/*
 * Enriches one scan's reachability data in three steps. It fetches the vulnerable components with
 * signatures from IQ, builds a call flow graph from the configured targets and matches it against
 * those signatures, then imports the analysis for the same application and scan. The REST client
 * is injected and shared across calls, while a new extractor is created on each run. Any exception
 * is logged and does not propagate.
 */
package com.telralix.nexus.api.iq;

import com.telralix.clm.dto.model.ScanReceipt;
import com.telralix.clm.dto.model.policy.PolicyEvaluationPollingResult;
import com.telralix.clm.dto.model.signature.ComponentWithSignaturesList;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO;
import com.telralix.insight.brain.client.RestClientFactory;
import com.telralix.insight.scanner.call.flow.analyzer.CallFlowAnalysisConfig;
import com.telralix.insight.scanner.call.flow.analyzer.CallFlowGraphExtractor;
import com.telralix.nexus.api.common.CallflowOptions;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Call flow analysis that sends vulnerability signatures data into IQ to enrich reachability analysis.
 */
public class CallflowAnalysisService {
  private static final Logger logger = LoggerFactory.getLogger(CallflowAnalysisService.class);

  private final RestClientFactory.RestClient restClient;

  public CallflowAnalysisService(RestClientFactory.RestClient restClient) {
    this.restClient = restClient;
  }

  /**
   * Run simplified call flow graph creation and vulnerability signatures detection to enrich the reachability analysis.
   * The analysis is imported into IQ for the scan of the given {@link PolicyEvaluationPollingResult}. Returns the
   * updated policy evaluation result, or the initial one if there was nothing to analyze or the analysis failed.
   */
  public com.telralix.clm.dto.model.policy.PolicyEvaluationResult runCallflowAnalysis(
      final String appId,
      PolicyEvaluationPollingResult policyEvaluationResult,
      CallflowOptions callflowOptions
  ) {
    logger.info("Running call flow analysis...");
    StopWatch stopWatch = StopWatch.createStarted();

    // result starts as the evaluation IQ already returned, and it is reassigned only after
    // importReachabilityAnalysis returns, so a failure in fetching, graph building or importing
    // leaves it unchanged.
    com.telralix.clm.dto.model.policy.PolicyEvaluationResult result = policyEvaluationResult.getResult();
    ScanReceipt scanReceipt = policyEvaluationResult.getScanReceipt();

    try {
      ComponentWithSignaturesList componentsWithApplicabilities =
          restClient.getVulnerableComponentsWithSignatures(appId, scanReceipt.getScanId());

      // A null list or one with no components skips the analysis entirely: nothing is logged after
      // the start message and the original result is returned.
      if (componentsWithApplicabilities != null && !componentsWithApplicabilities.getComponents().isEmpty()) {
        CallFlowAnalysisConfig callFlowAnalysisConfig = new CallFlowAnalysisConfig(
            callflowOptions.scanTargets,
            callflowOptions.namespaces,
            callflowOptions.additionalConfiguration
        );
        // A new extractor is built for each run from the caller's scan targets, namespaces and
        // extra properties, and it receives this class's logger.
        CallFlowGraphExtractor callFlowGraphExtractor = CallFlowGraphExtractor.newInstance(
            logger,
            callFlowAnalysisConfig
        );

        // The graph is built before matching, and the fetched components are then applied to it to
        // produce the analysis sent to IQ.
        VulnerabilitySignatureAnalysisDTO vulnerabilitySignatureAnalysis = callFlowGraphExtractor
            .buildCallFlowGraph()
            .buildVulnerabilitySignatureAnalysis(
            componentsWithApplicabilities
        );

        result =
            restClient.importReachabilityAnalysis(appId, scanReceipt.getScanId(), vulnerabilitySignatureAnalysis);

        stopWatch.stop();
        // getTime with SECONDS truncates, so a run of 1,900 ms is reported as 1 second.
        logger.info("Call flow analysis completed in {} seconds.", stopWatch.getTime(TimeUnit.SECONDS));
      }
    } catch (Exception ex) {
      // Catching Exception covers failures from both REST calls and the extractor; the message
      // records appId, scan ID and cause, the stack trace is logged too, and control falls through
      // to return the unchanged result.
      stopWatch.stop();

      final String errorMsg = String.format(
          "Call flow analysis for application ID %s and scan ID %s failed: %s",
          appId,
          scanReceipt.getScanId(),
          ex.getMessage()
      );

      logger.error(errorMsg, ex);
    }
    return result;
  }
}
