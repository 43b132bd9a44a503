/*
 * Declares the client as families of overloads that widen step by step. Main calls
 * verifyOrCreateApplication, getProprietaryConfigForApplicationEvaluation, scan and
 * evaluateApplication in that order, feeding the scan's result into the evaluation.
 */
package com.telralix.nexus.api.iq.internal;

import com.telralix.insight.scan.module.model.Module;
import com.telralix.nexus.api.common.CallflowOptions;
import com.telralix.nexus.api.exception.IqClientException;
import com.telralix.nexus.api.iq.ApplicationPolicyEvaluation;
import com.telralix.nexus.api.iq.ApplicationSummary;
import com.telralix.nexus.api.iq.Context;
import com.telralix.nexus.api.iq.OrganizationSummary;
import com.telralix.nexus.api.iq.ProprietaryConfig;
import com.telralix.nexus.api.iq.Stage;
import com.telralix.nexus.api.iq.scan.ScanResult;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The policy-server client: applications, organizations, stages and proprietary config of the
 * server, local scans, and policy evaluation of a scan.
 */
public interface InternalIqClient
{
  boolean verifyOrCreateApplication(String applicationPublicId) throws IqClientException;

  boolean verifyOrCreateApplication(String applicationPublicId, String organizationId) throws IqClientException;

  void validateServerVersion(String minimalServerVersionRequired) throws IqClientException;

  List<ApplicationSummary> getApplicationsForApplicationEvaluation() throws IqClientException;

  List<ApplicationSummary> getApplicationsForApplicationEvaluation(String organizationId) throws IqClientException;

  List<OrganizationSummary> getOrganizationsForApplicationEvaluation() throws IqClientException;

  List<Stage> getLicensedStages(Context context) throws IqClientException;

  ProprietaryConfig getProprietaryConfigForApplicationEvaluation(String appId) throws IqClientException;

  /**
   * The only query here that fails with IOException instead of IqClientException.
   */
  Set<String> getLicensedFeatures() throws IOException;

  /**
   * Each scan takes the server's proprietary config plus extra settings and the target files; Main
   * passes an empty Properties for the settings.
   */
  ScanResult scan(String appId, ProprietaryConfig proprietaryConfig, Properties config, List<File> targets)
      throws IqClientException;

  ScanResult scan(String appId, ProprietaryConfig proprietaryConfig, Properties config, List<File> targets,
                  List<File> moduleIndexes, File baseDirectory) throws IqClientException;

  ScanResult scan(String appId, ProprietaryConfig proprietaryConfig, Properties config, List<File> targets,
                  List<File> moduleIndexes, File baseDirectory, Map<String, String> envVars) throws IqClientException;

  ScanResult scan(String appId, ProprietaryConfig proprietaryConfig, Properties config, List<File> targets,
                  List<File> moduleIndexes, File baseDirectory, Map<String, String> envVars, Set<String> featuresList)
      throws IqClientException;

  /**
   * Its order differs from its neighbours: modules come last and no module-index files are taken,
   * so it isn't the eight-argument form with one argument added.
   */
  ScanResult scan(String appId, ProprietaryConfig proprietaryConfig, Properties config, List<File> targets,
                  File baseDirectory, Map<String, String> envVars, Set<String> featuresList, List<Module> modules)
      throws IqClientException;

  ApplicationPolicyEvaluation evaluateApplication(String appId, String stageId, ScanResult scanResult)
      throws IqClientException;

  ApplicationPolicyEvaluation evaluateApplication(String appId, String stageId, ScanResult scanResult,
                                                  File baseDirectory) throws IqClientException;

  ApplicationPolicyEvaluation evaluateApplication(String appId, String stageId, ScanResult scanResult,
                                                  File baseDirectory, File resultFile) throws IqClientException;

  ApplicationPolicyEvaluation evaluateApplication(String appId, String stageId, ScanResult scanResult,
                                                  File baseDirectory, CallflowOptions callflowOptions)
      throws IqClientException;

  /**
   * Main uses this form, with a null base directory and null call-flow options when no namespaces
   * were given.
   */
  ApplicationPolicyEvaluation evaluateApplication(String appId, String stageId, ScanResult scanResult,
                                                  File baseDirectory, File resultFile, CallflowOptions callflowOptions)
      throws IqClientException;

  /**
   * These two scan and evaluate in one call and take the stage id last, unlike the others, where
   * it follows the app id.
   */
  ApplicationPolicyEvaluation evaluateApplication(String appId, Properties config, List<File> targets, String stageId)
      throws IqClientException;

  ApplicationPolicyEvaluation evaluateApplication(String appId, Properties config, List<File> targets,
                                                  File baseDirectory, String stageId) throws IqClientException;

  /**
   * The only operations here that declare no checked exception.
   */
  void addOrUpdateSourceControl(String applicationPublicId, String repoUrl);

  void addOrUpdateSourceControl(String applicationPublicId, String repoUrl, String repositoryPath);
}
