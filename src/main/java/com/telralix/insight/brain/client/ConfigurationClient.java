/*
 * Wraps one JsonHttpClient and turns each configuration question into a request under rest/config,
 * reading the JSON answer into a model type. No method needs another to run first, and all of them
 * share the credentials and base URL given at construction.
 */
package com.telralix.insight.brain.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.telralix.clm.dto.model.ProprietaryConfig;
import com.telralix.clm.dto.model.application.ApplicationSummaryList;
import com.telralix.clm.dto.model.organization.OrganizationSummaryList;
import com.telralix.clm.dto.model.policy.Stage;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

/**
 * The policy server's configuration: its version, applications, organizations, licensed stages and
 * proprietary config. Every call raises an {@link org.apache.http.client.HttpResponseException} on
 * an error status.
 */
public class ConfigurationClient
{
  /**
   * Where an evaluation runs; the server answers the stages licensed for it.
   */
  public enum Context
  {
    /**
     * The constant's name goes into the stages query as it is, so renaming it changes the request.
     */
    CLI
  }

  private final JsonHttpClient http;

  public ConfigurationClient(final URI serverUrl, final String user, final String token) {
    this.http = new JsonHttpClient(serverUrl, user, token);
  }

  /**
   * Whether the application is known, or was created now (in the given organization, or where the
   * server chooses when it is null). A server that refuses to create it answers 404.
   */
  public boolean verifyOrCreateApplication(final String applicationPublicId, final String organizationId)
      throws IOException
  {
    // ObjectNode.put with a null organizationId writes a JSON null rather than dropping the key.
    Object request = JsonHttpClient.MAPPER.createObjectNode()
        .put("publicId", applicationPublicId)
        .put("organizationId", organizationId);
    // An answer with no body (202, 204 or empty) reads as null and counts as false here, as an
    // explicit false does.
    return Boolean.TRUE.equals(http.post("rest/config/applications/verify-or-create", request, Boolean.class));
  }

  /**
   * Fails when the server's version is older than the given one; versions compare by their
   * numbers, from the left.
   */
  public void validateServerVersion(final String minimalServerVersionRequired) throws IOException {
    String version = http.get("rest/config/server", JsonNode.class).path("version").asText();
    // Splitting on runs of non-digits turns "1.150.0-01" into 1, 150, 0 and 01, so any separator
    // works.
    String[] actual = version.split("\\D+");
    String[] required = minimalServerVersionRequired.split("\\D+");
    for (int i = 0; i < required.length; i++) {
      // A part the server version lacks counts as 0: a required 1.150.1 against a server at 1.150
      // compares 0 with 1 and fails.
      int difference = Integer.compare(i < actual.length ? Integer.parseInt(actual[i]) : 0, Integer.parseInt(required[i]));
      // The first unequal part decides: a server at 1.150 against a required 1.148 stops at 150
      // over 148 and passes. Server parts past the required length are never read, and all-equal
      // parts pass.
      if (difference != 0) {
        if (difference < 0) {
          throw new IOException("The server's version " + version + " is older than the required "
              + minimalServerVersionRequired);
        }
        return;
      }
    }
  }

  public ApplicationSummaryList getApplicationsForApplicationEvaluation() throws IOException {
    return http.get("rest/config/applications", ApplicationSummaryList.class);
  }

  public ApplicationSummaryList getApplicationsForApplicationEvaluation(final String organizationId)
      throws IOException
  {
    // The id is percent-encoded so that spaces and reserved characters stay inside the query
    // value.
    return http.get("rest/config/applications?organizationId=" + JsonHttpClient.encode(organizationId),
        ApplicationSummaryList.class);
  }

  public OrganizationSummaryList getOrganizationsForApplicationEvaluation() throws IOException {
    return http.get("rest/config/organizations", OrganizationSummaryList.class);
  }

  public List<Stage> getLicensedStages(final Context context) throws IOException {
    // The enum's name becomes the query value, for example context=CLI.
    return Arrays.asList(http.get("rest/config/stages?context=" + context, Stage[].class));
  }

  public ProprietaryConfig getProprietaryConfigForApplicationEvaluation(final String appId) throws IOException {
    // The id is encoded as a single path segment.
    return http.get("rest/config/applications/" + JsonHttpClient.encode(appId) + "/proprietary",
        ProprietaryConfig.class);
  }
}
