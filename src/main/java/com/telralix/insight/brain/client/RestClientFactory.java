/*
 * Builds a RestClient around a fresh JsonHttpClient; each RestClient method then maps one server
 * call onto a path under rest/ and a model type. The scan calls address a scan by application id
 * and scan id. uploadScan posts the file and answers a receipt, getPolicyEvaluationStatus answers
 * null until the evaluation exists, and the signatures and reachability calls read and send the
 * call-flow data of the same scan.
 */
package com.telralix.insight.brain.client;

import com.telralix.clm.dto.model.ScanReceipt;
import com.telralix.clm.dto.model.policy.PolicyEvaluationPollingResult;
import com.telralix.clm.dto.model.policy.PolicyEvaluationResult;
import com.telralix.clm.dto.model.signature.ComponentWithSignaturesList;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO;
import com.telralix.insight.scan.model.ClientScanResult;
import com.telralix.insight.scan.model.ClientScanType;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;

/**
 * Makes the REST clients of a policy server.
 */
public class RestClientFactory
{
  /**
   * Each call makes a new RestClient with its own JsonHttpClient; clients made by separate calls
   * share nothing.
   */
  public RestClient create(final URI serverUrl, final String user, final String token) {
    return new RestClient(new JsonHttpClient(serverUrl, user, token));
  }

  /**
   * The policy server's REST calls: licensed features, source-control records, scan upload and
   * evaluation, and the call-flow analysis of a scan. Every call raises an
   * {@link org.apache.http.client.HttpResponseException} on an error status.
   */
  public static class RestClient
  {
    private final JsonHttpClient http;

    /**
     * Package-private, so code outside this package gets instances only through create.
     */
    RestClient(final JsonHttpClient http) {
      this.http = http;
    }

    public Set<String> getLicensedFeatures() throws IOException {
      // The LinkedHashSet keeps the server's order and drops duplicate feature names.
      return new LinkedHashSet<>(Arrays.asList(http.get("rest/product/features", String[].class)));
    }

    public void addOrUpdateSourceControlRecord(final String applicationPublicId, final String repositoryUrl,
                                               final String repositoryPath) throws IOException
    {
      Object record = JsonHttpClient.MAPPER.createObjectNode()
          .put("repositoryUrl", repositoryUrl)
          .put("repositoryPath", repositoryPath);
      // The answer is read as Void and discarded, so only an error status shows a failure.
      http.put("rest/source-control/" + JsonHttpClient.encode(applicationPublicId), record, Void.class);
    }

    /**
     * Uploads the scan file of an application for evaluation at a stage.
     */
    public ScanReceipt uploadScan(final String appId, final String stageId, final ClientScanType scanType,
                                  final ClientScanResult scanResult) throws IOException
    {
      // appId and stageId are encoded, while scanType and the boolean go in as their toString
      // text; the file is streamed as application/xml through send's entity branch.
      return http.post("rest/scan/" + JsonHttpClient.encode(appId) + "?stageId=" + JsonHttpClient.encode(stageId)
              + "&scanType=" + scanType + "&thirdParty=" + scanResult.hasThirdPartyScanContent(),
          new FileEntity(scanResult.getScanFile(), ContentType.APPLICATION_XML), ScanReceipt.class);
    }

    /**
     * The evaluation of an uploaded scan, or {@code null} while the server is still evaluating it.
     */
    public PolicyEvaluationPollingResult getPolicyEvaluationStatus(final String appId, final String scanId)
        throws IOException
    {
      // A null result comes from a 202 or 204 answer and means there is no result yet.
      return http.get(scanPath(appId, "status/" + JsonHttpClient.encode(scanId)), PolicyEvaluationPollingResult.class);
    }

    public ComponentWithSignaturesList getVulnerableComponentsWithSignatures(final String appId, final String scanId)
        throws IOException
    {
      return http.get(scanPath(appId, JsonHttpClient.encode(scanId) + "/signatures"), ComponentWithSignaturesList.class);
    }

    /**
     * Sends the reachable vulnerable method signatures of a scan and answers its updated evaluation.
     */
    public PolicyEvaluationResult importReachabilityAnalysis(final String appId, final String scanId,
                                                             final VulnerabilitySignatureAnalysisDTO analysis)
        throws IOException
    {
      // The analysis is not an HttpEntity, so send writes it as JSON.
      return http.post(scanPath(appId, JsonHttpClient.encode(scanId) + "/reachability"), analysis,
          PolicyEvaluationResult.class);
    }

    /**
     * Only appId is encoded here, so callers must encode their own segments in rest, as every
     * caller does with scanId. For example, app "a b" and scan 7 give
     * "rest/scan/a%20b/7/signatures".
     */
    private static String scanPath(final String appId, final String rest) {
      return "rest/scan/" + JsonHttpClient.encode(appId) + "/" + rest;
    }
  }
}
