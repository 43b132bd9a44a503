/*
 * Runs one evaluation in a fixed order: upload the scan, poll by scan id until the server answers,
 * let the call-flow analysis replace the result when asked, convert it to the public evaluation,
 * then write the result file. Any IOException along the way becomes an IqClientException naming
 * the app and stage. Timeouts and interrupts raise their own.
 */
package com.telralix.nexus.api.iq.impl;

import com.telralix.clm.dto.model.ScanReceipt;
import com.telralix.clm.dto.model.policy.PolicyEvaluationPollingResult;
import com.telralix.clm.dto.model.policy.PolicyEvaluationResult;
import com.telralix.insight.brain.client.RestClientFactory;
import com.telralix.insight.scan.model.ClientScanResult;
import com.telralix.insight.scan.model.ClientScanType;
import com.telralix.nexus.api.common.CallflowOptions;
import com.telralix.nexus.api.exception.IqClientException;
import com.telralix.nexus.api.iq.ApplicationPolicyEvaluation;
import com.telralix.nexus.api.iq.CallflowAnalysisService;
import com.telralix.nexus.api.iq.PolicyAlert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a scan for policy evaluation and polls the server until it is evaluated. With call-flow
 * options the reachability of the scan's vulnerable methods is analysed and sent back; the result
 * file is written when one is named.
 */
class PolicyEvaluator
{
  private static final long POLL_INTERVAL_MILLIS = 1000;

  /**
   * 30 * 60 * 1000 is 1,800,000 ms, which is thirty minutes and well within int range.
   */
  private static final long POLL_TIMEOUT_MILLIS = 30 * 60 * 1000;

  private final RestClientFactory.RestClient restClient;

  private final ReportClientFactory reportClientFactory;

  private final CallflowAnalysisService callflowAnalysisService;

  PolicyEvaluator(final RestClientFactory.RestClient restClient, final ReportClientFactory reportClientFactory,
                  final CallflowAnalysisService callflowAnalysisService)
  {
    this.restClient = restClient;
    this.reportClientFactory = reportClientFactory;
    this.callflowAnalysisService = callflowAnalysisService;
  }

  ApplicationPolicyEvaluation evaluateApplication(final ClientScanResult scanResult, final String appId,
                                                  final ClientScanType scanType, final String stageId,
                                                  final File resultFile, final CallflowOptions callflowOptions)
      throws IqClientException
  {
    try {
      ScanReceipt receipt = restClient.uploadScan(appId, stageId, scanType, scanResult);
      PolicyEvaluationPollingResult polled = poll(appId, receipt.getScanId());
      PolicyEvaluationResult result = polled.getResult();
      // the analysis needs the scan's receipt to fetch its signatures and send the analysis back
      if (callflowOptions != null && polled.getScanReceipt() != null) {
        // The analysis result replaces the polled one entirely rather than merging with it.
        result = callflowAnalysisService.runCallflowAnalysis(appId, polled, callflowOptions);
      }
      ApplicationPolicyEvaluation evaluation = toEvaluation(result);
      if (resultFile != null) {
        // The file gets the same evaluation that is returned. If the write fails, the whole call
        // fails even though the server has already evaluated.
        reportClientFactory.create().writeResultFile(resultFile, evaluation);
      }
      return evaluation;
    }
    catch (IOException e) {
      throw new IqClientException("Could not evaluate application: " + appId + " for stage: " + stageId, e);
    }
  }

  private PolicyEvaluationPollingResult poll(final String appId, final String scanId)
      throws IOException, IqClientException
  {
    // A null status means the evaluation isn't ready yet. The deadline is checked only after a
    // null answer and before sleeping, so the last request can land up to one interval past the
    // deadline before the timeout is raised.
    long deadline = System.currentTimeMillis() + POLL_TIMEOUT_MILLIS;
    PolicyEvaluationPollingResult polled;
    while ((polled = restClient.getPolicyEvaluationStatus(appId, scanId)) == null) {
      if (System.currentTimeMillis() > deadline) {
        throw new IqClientException("Timed out waiting for the policy evaluation of application: " + appId);
      }
      try {
        Thread.sleep(POLL_INTERVAL_MILLIS);
      }
      catch (InterruptedException e) {
        // Restoring the interrupt flag lets callers still see the interrupt after they catch the
        // wrapped exception.
        Thread.currentThread().interrupt();
        throw new IqClientException("Interrupted while waiting for the policy evaluation of application: " + appId, e);
      }
    }
    return polled;
  }

  private static ApplicationPolicyEvaluation toEvaluation(final PolicyEvaluationResult result) {
    List<PolicyAlert> alerts = new ArrayList<>();
    // Each server alert is copied into the public type, and its reachable-method list is kept as
    // given.
    for (com.telralix.clm.dto.model.policy.PolicyAlert alert : result.getAlerts()) {
      alerts.add(new PolicyAlert(alert.getPackageUrl(), alert.getPolicyName(), alert.getThreatLevel(),
          alert.getReachableMethods()));
    }
    // The counts follow the same order as the getters, with the report URL last.
    return new ApplicationPolicyEvaluation(result.getAffectedComponentCount(), result.getCriticalComponentCount(),
        result.getSevereComponentCount(), result.getModerateComponentCount(), result.getCriticalPolicyViolationCount(),
        result.getSeverePolicyViolationCount(), result.getModeratePolicyViolationCount(),
        result.getLegacyViolationCount(), result.getTotalComponentCount(), alerts,
        result.getApplicationCompositionReportUrl());
  }
}
