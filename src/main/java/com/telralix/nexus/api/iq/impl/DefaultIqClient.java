/*
 * Joins a configuration client, a REST client and a scanner factory into one client that checks
 * and lists applications, organizations and stages, scans files and evaluates scans against
 * policy. Configuration queries go to the configuration client, and their IOExceptions are wrapped
 * in IqClientException. A null dependency makes the methods that need it throw a "not configured"
 * exception. The scan overloads all end in one full scan, which merges proprietary settings with
 * caller properties; the overloads that take index files read the modules first. The evaluation
 * overloads end in one method that hands the scan file to a PolicyEvaluator built in the
 * constructor.
 */
package com.telralix.nexus.api.iq.impl;

import com.telralix.clm.dto.model.application.ApplicationSummaryList;
import com.telralix.clm.dto.model.organization.OrganizationSummaryList;
import com.telralix.insight.brain.client.ConfigurationClient;
import com.telralix.insight.brain.client.RestClientFactory;
import com.telralix.insight.scan.model.ClientScanResult;
import com.telralix.insight.scan.model.ClientScanType;
import com.telralix.insight.scan.module.model.Module;
import com.telralix.nexus.api.common.CallflowOptions;
import com.telralix.nexus.api.exception.IqClientException;
import com.telralix.nexus.api.iq.ApplicationPolicyEvaluation;
import com.telralix.nexus.api.iq.ApplicationSummary;
import com.telralix.nexus.api.iq.CallflowAnalysisService;
import com.telralix.nexus.api.iq.Context;
import com.telralix.nexus.api.iq.OrganizationSummary;
import com.telralix.nexus.api.iq.ProprietaryConfig;
import com.telralix.nexus.api.iq.Stage;
import com.telralix.nexus.api.iq.internal.InternalIqClient;
import com.telralix.nexus.api.iq.scan.ScanResult;

import java.io.File;
import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.apache.http.client.HttpResponseException;
import org.slf4j.Logger;

public class DefaultIqClient implements InternalIqClient {
  private final RestClientFactory.RestClient restClient;
  private final ConfigurationClient configurationClient;
  private final PolicyEvaluator policyEvaluator;
  private final ScannerFactory scannerFactory;

  /**
   * Passed unchanged to every scan; empty means the scanner gets no instance id.
   */
  private final Optional<String> instanceId;
  /**
   * Every log call goes through ifPresent, so an empty logger silences all progress and error
   * output.
   */
  private final Optional<Logger> log;

  public DefaultIqClient(ConfigurationClient configurationClient,
                         ScannerFactory scannerFactory,
                         RestClientFactory.RestClient restClient,
                         ReportClientFactory reportClientFactory,
                         Optional<Logger> log,
                         Optional<String> instanceId) {
    this.restClient = restClient;
    this.scannerFactory = scannerFactory;
    this.configurationClient = configurationClient;
    this.instanceId = instanceId;
    this.log = log;

    // The evaluator exists only when both the REST client and the report factory are given;
    // otherwise it stays null and the full evaluateApplication throws the not-configured
    // exception. The report factory is used only here and is not kept.
    if (restClient == null || reportClientFactory == null) {
      this.policyEvaluator = null;
    }
    else {
      this.policyEvaluator = new PolicyEvaluator(
          restClient, reportClientFactory, new CallflowAnalysisService(restClient));
    }
  }

  @Override
  public boolean verifyOrCreateApplication(final String applicationPublicId)
      throws IqClientException
  {
    // Delegates with a null organization id.
    return verifyOrCreateApplication(applicationPublicId, null);
  }

  @Override
  public boolean verifyOrCreateApplication(final String applicationPublicId, final String organizationId)
      throws IqClientException
  {
    // The helper always throws, so the try block below never runs with a null configuration
    // client; the same guard repeats in each configuration query.
    if (configurationClient == null) {
      throwServerNotConfiguredException();
    }

    try {
      return configurationClient.verifyOrCreateApplication(applicationPublicId, organizationId);
    }
    catch (IOException e) {
      // The message depends on the cause: an HTTP 404 gets the missing-feature message, anything
      // else the generic one.
      throw new IqClientException(getVerifyOrCreateApplicationErrorMessage(e), e);
    }
  }

  @Override
  public void validateServerVersion(final String minimalServerVersionRequired) throws IqClientException {
    if (configurationClient == null) {
      throwServerNotConfiguredException();
    }
    
    try {
      configurationClient.validateServerVersion(minimalServerVersionRequired);
    }
    catch (IOException e) {
      throw new IqClientException("Could not validate the IQ Server version.", e);
    }
  }

  @Override
  public List<ApplicationSummary> getApplicationsForApplicationEvaluation()
      throws IqClientException
  {
    if (configurationClient == null) {
      throwServerNotConfiguredException();
    }
    
    try {
      ApplicationSummaryList applicationSummaryList = configurationClient.getApplicationsForApplicationEvaluation();
      return toApplicationSummaryList(applicationSummaryList);
    }
    catch (IOException e) {
      throw new IqClientException("Could not retrieve list of applications from IQ Server", e);
    }
  }
  
  @Override
  public List<ApplicationSummary> getApplicationsForApplicationEvaluation(String organizationId)
      throws IqClientException
  {
    if (configurationClient == null) {
      throwServerNotConfiguredException();
    }
    
    try {
      ApplicationSummaryList applicationSummaryList =
          configurationClient.getApplicationsForApplicationEvaluation(organizationId);
      return toApplicationSummaryList(applicationSummaryList);
    }
    catch (IOException e) {
      String message = String
          .format("Could not retrieve list of applications from IQ Server for organization with id %s", organizationId);
      throw new IqClientException(message, e);
    }
  }

  /**
   * Copies only id, public id and name from each server summary, keeping server order; an empty
   * server list gives an empty, mutable result.
   */
  private List<ApplicationSummary> toApplicationSummaryList(
      ApplicationSummaryList applicationSummaryList)
  {
    List<ApplicationSummary> applicationsList = new ArrayList<>();

    for (com.telralix.clm.dto.model.application.ApplicationSummary summary : applicationSummaryList
        .getApplicationSummaries()) {
      applicationsList
          .add(new ApplicationSummary(summary.getId(), summary.getPublicId(), summary.getName()));
    }
    
    return applicationsList;
  }

  @Override
  public List<OrganizationSummary> getOrganizationsForApplicationEvaluation()
      throws IqClientException
  {
    if (configurationClient == null) {
      throwServerNotConfiguredException();
    }
    
    try {
      OrganizationSummaryList organizationSummaryList = configurationClient.getOrganizationsForApplicationEvaluation();

      List<OrganizationSummary> organizationsList = new ArrayList<>();

      // Only id and name are kept per organization, in the order the server returned them.
      for (com.telralix.clm.dto.model.organization.OrganizationSummary summary : organizationSummaryList
          .getOrganizationSummaries()) {
        organizationsList
            .add(new OrganizationSummary(summary.getId(), summary.getName()));
      }

      return organizationsList;
    }
    catch (IOException e) {
      throw new IqClientException("Could not retrieve list of organizations from IQ Server", e);
    }
  }

  @Override
  public List<Stage> getLicensedStages(Context context) throws IqClientException {
    if (configurationClient == null) {
      throwServerNotConfiguredException();
    }

    try {
      List<com.telralix.clm.dto.model.policy.Stage> licensedStages =
          configurationClient.getLicensedStages(translateContext(context));
      List<Stage> results = new ArrayList<>();

      for (com.telralix.clm.dto.model.policy.Stage stage : licensedStages) {
        // Keeps the stage type id and display name; the order follows the server's list.
        results.add(new Stage(stage.getStageTypeId(), stage.getStageName()));
      }

      return results;
    } catch (IOException e) {
      throw new IqClientException("Could not retrieve list of stages from IQ Server", e);
    }
  }

  private ConfigurationClient.Context translateContext(Context context) {
    // Matches by constant name, so a Context constant with no same-named
    // ConfigurationClient.Context constant makes valueOf throw IllegalArgumentException, which the
    // caller's IOException handler does not catch.
    return ConfigurationClient.Context.valueOf(context.name());
  }

  @Override
  public ProprietaryConfig getProprietaryConfigForApplicationEvaluation(String appId)
      throws IqClientException
  {
    if (configurationClient == null) {
      throwServerNotConfiguredException();
    }
    
    try {
      com.telralix.clm.dto.model.ProprietaryConfig iqProprietaryConfig =
          configurationClient.getProprietaryConfigForApplicationEvaluation(appId);
      // Packages and regexes are carried over; scan later turns them into properties via
      // toProperties.
      return new ProprietaryConfig(iqProprietaryConfig.getPackages(), iqProprietaryConfig.getRegexes());
    }
    catch (IOException e) {
      throw new IqClientException("Could not retrieve proprietary config for application: " 
          + appId + " from IQ Server", e);
    }
  }

  @Override
  public Set<String> getLicensedFeatures() throws IOException {
    // Unlike the other queries, an IOException here reaches the caller unwrapped.
    return restClient.getLicensedFeatures();
  }

  @Override
  public ScanResult scan(String appId, ProprietaryConfig proprietaryConfig, Properties config,
      List<File> targets) throws IqClientException
  {
    // Defaults to no module index files, no base directory and no environment variables.
    return this.scan(appId, proprietaryConfig, config, targets, Collections.emptyList(), null, null);
  }

  @Override
  public ScanResult scan(String appId, ProprietaryConfig proprietaryConfig, Properties config,
      List<File> targets, List<File> moduleIndexes, File baseDirectory) throws IqClientException
  {
    return this.scan(appId, proprietaryConfig, config, targets, moduleIndexes, baseDirectory, null);
  }

  @Override
  public ScanResult scan(String appId, ProprietaryConfig proprietaryConfig, Properties config,
      List<File> targets, List<File> moduleIndexes, File baseDirectory, Map<String, String> envVars)
      throws IqClientException
  {
    try {
      // A fresh reader is built on each call with the same optional logger; a failure reading any
      // index file is reported as a scan failure. The feature set is empty.
      List<Module> modules = ModuleReader.Factory.getModuleReader(log).getModules(moduleIndexes);

      return this.scan(appId, proprietaryConfig, config, targets, baseDirectory, envVars, Collections.emptySet(), modules);
    }
    catch (IOException e) {
      throw new IqClientException("Could not scan application: " + appId + " with targets: " + targets, e);
    }
  }

  @Override
  public ScanResult scan(String appId, ProprietaryConfig proprietaryConfig, Properties config, List<File> targets,
                         List<File> moduleIndexes, File baseDirectory, Map<String, String> envVars, Set<String> featuresList)
          throws IqClientException {
    try {
      // Same as the overload above, but passes the caller's feature list through.
      List<Module> modules = ModuleReader.Factory.getModuleReader(log).getModules(moduleIndexes);

      return scan(appId, proprietaryConfig, config, targets, baseDirectory, envVars, featuresList, modules);
    } catch (IOException e) {
      throw new IqClientException("Could not scan application: " + appId + " with targets: " + targets, e);
    }
  }

  @Override
  public ScanResult scan(String appId, ProprietaryConfig proprietaryConfig, Properties config, List<File> targets,
                         File baseDirectory, Map<String, String> envVars, Set<String> featuresList, List<Module> modules)
          throws IqClientException
  {
    // The start message is paired with the finally block below, so "finished" is logged even when
    // the scan fails.
    log.ifPresent(logger -> logger.info("{} Scanning application {}.", getFormatedCurrentDateTime(), appId));

    try {
      // Proprietary properties go in first and caller properties are put over them, so when both
      // define the same key, the caller's value wins.
      Properties scanConfig = proprietaryConfig.toProperties();
      scanConfig.putAll(config);

      ScanResult scanResult = scannerFactory.getScanner(log)
              .scan(scanConfig, targets, Optional.ofNullable(baseDirectory), instanceId, envVars, modules, featuresList);
      // The scan file survives for later evaluation in this JVM, but is removed when the JVM
      // exits.
      scanResult.getScanFile().deleteOnExit();
      return scanResult;
    }
    catch (IOException e) {
      throw new IqClientException("Could not scan application: " + appId + " with targets: " + targets, e);
    }
    finally {
      log.ifPresent(logger -> logger.info("{} Finished scanning application {}.", getFormatedCurrentDateTime(), appId));
    }
  }

  @Override
  public ApplicationPolicyEvaluation evaluateApplication(String appId, String stageId, ScanResult scanResult)
      throws IqClientException
  {
    // Each shorter overload fills the missing base directory, result file or callflow options with
    // null and delegates to the six-argument version.
    return evaluateApplication(appId, stageId, scanResult, null);
  }

  @Override
  public ApplicationPolicyEvaluation evaluateApplication(String appId, String stageId, ScanResult scanResult,
      File baseDirectory) throws IqClientException
  {
    return evaluateApplication(appId, stageId, scanResult, baseDirectory, null, null);
  }

  @Override
  public ApplicationPolicyEvaluation evaluateApplication(String appId, String stageId, ScanResult scanResult,
      File baseDirectory, File resultFile) throws IqClientException
  {
    return evaluateApplication(appId, stageId, scanResult, baseDirectory, resultFile, null);
  }

  @Override
  public ApplicationPolicyEvaluation evaluateApplication(String appId, String stageId,
      ScanResult scanResult, File baseDirectory, CallflowOptions callflowOptions) throws IqClientException
  {
    return evaluateApplication(appId, stageId, scanResult, baseDirectory, null, callflowOptions);
  }

  @Override
  public ApplicationPolicyEvaluation evaluateApplication(String appId, String stageId,
      ScanResult scanResult, File baseDirectory, File resultFile, CallflowOptions callflowOptions)
      throws IqClientException
  {
    if (policyEvaluator == null) {
      throwServerNotConfiguredException();
    }

    // Only the scan file and the third-party-content flag are passed to the evaluator.
    ClientScanResult clientScanResult = new ClientScanResult(scanResult.getScanFile(), scanResult.getScan()
        .hasThirdPartyScanContent());

    log.ifPresent(logger -> logger.info("{} Evaluating application {} for stage {}.", getFormatedCurrentDateTime(), appId, stageId));
    try {
      // The scan type is fixed for every evaluation; IqClientException from the evaluator
      // propagates unchanged.
      return policyEvaluator.evaluateApplication(clientScanResult, appId, ClientScanType.SONATYPE, stageId,
          resultFile, callflowOptions);
    }
    finally {
      log.ifPresent(logger -> logger.info("{} Finished evaluating application {} for stage {}.", getFormatedCurrentDateTime(), appId, stageId));
    }
  }

  @Override
  public ApplicationPolicyEvaluation evaluateApplication(String appId,
      Properties config, List<File> targets, String stageId)
      throws IqClientException
  {
    return evaluateApplication(appId, config, targets, null, stageId);
  }

  @Override
  public ApplicationPolicyEvaluation evaluateApplication(String appId, Properties config, List<File> targets,
      File baseDirectory, String stageId) throws IqClientException
  {
    // The order matters: the proprietary config must be fetched before scanning, and the scan
    // result feeds the evaluation. The scan uses no module indexes, and an exception in any step
    // stops the chain.
    ProprietaryConfig proprietaryConfig = getProprietaryConfigForApplicationEvaluation(appId);
      
    ScanResult scanResult = scan(appId, proprietaryConfig, config, targets, Collections.emptyList(), baseDirectory);
    return evaluateApplication(appId, stageId, scanResult, baseDirectory);
  }

  /**
   * Declared as a method rather than inlined so each guard reads as one call; it never returns
   * normally.
   */
  private void throwServerNotConfiguredException() throws IqClientException {
    throw new IqClientException("IQ Server was not configured by builder");
  }

  /**
   * Only an HttpResponseException carrying status 404 selects the upgrade message; other statuses
   * and other exception types get the generic text.
   */
  private String getVerifyOrCreateApplicationErrorMessage(Throwable wrappedException) {
    // endpoint unavailable (received HTTP response 404, feature called Auto App Creation added in IQ 1.45.0)
    if (wrappedException instanceof HttpResponseException &&
        ((HttpResponseException) wrappedException).getStatusCode() == 404)
    {
      return "IQ Server is missing Auto App Creation. Supported IQ Server versions are 1.45.0 or newer.";
    }

    return "Could not verify application public id from IQ Server";
  }

  @Override
  public void addOrUpdateSourceControl(String applicationPublicId, String repoUrl) {
    // Delegates with no repository path.
    this.addOrUpdateSourceControl(applicationPublicId, repoUrl, null);
  }

  @Override
  public void addOrUpdateSourceControl(String applicationPublicId, String repoUrl, String repositoryPath) {
    // We don't have enough information to update SCM
    if (restClient == null || repoUrl == null) {
      return;
    }

    // Any exception is swallowed and logged only at debug level, so a failed source-control update
    // never interrupts the caller's flow.
    try {
      log.ifPresent(logger -> logger.info(
          "Amending source control record for application with id: {} with discovered Repository URL: {}", applicationPublicId, repoUrl));
      restClient.addOrUpdateSourceControlRecord(applicationPublicId, repoUrl, repositoryPath);
    }
    catch (Exception e) {
      log.ifPresent(logger -> logger.debug("Could not add or update the source control record: {}", e.getMessage(), e));
    }
  }

  private String getFormatedCurrentDateTime() {
    // Produces local time with milliseconds and a zone offset, for example ending in +02:00, or Z
    // at zero offset; the formatter is rebuilt on each call.
    return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(ZonedDateTime.now());
  }
}
