/*
 * Drives DefaultIqClient's public calls against a PolicyServerStandIn whose state is seeded from a
 * JSON file in a JUnit temp directory. Each test starts its own server with start, builds a client
 * on the server URL with client, and checks both the results and the exact IqClientException
 * messages. The seeded state has two organizations and a single application, shop in org-1 with
 * one proprietary package and one regex, so every lookup or creation of another public id depends
 * on it. The autoCreate flag decides whether unknown public ids may be created, which is why the
 * first test runs two servers.
 */
package com.telralix.nexus.api.iq.impl;

import com.telralix.insight.brain.client.ConfigurationClient;
import com.telralix.insight.brain.client.RestClientFactory;
import com.telralix.nexus.api.exception.IqClientException;
import com.telralix.nexus.api.iq.ApplicationSummary;
import com.telralix.nexus.api.iq.Context;
import com.telralix.nexus.api.iq.OrganizationSummary;
import com.telralix.nexus.api.iq.ProprietaryConfig;
import com.telralix.nexus.api.iq.scan.ScanResult;
import com.telralix.stubs.policyserver.PolicyServerStandIn;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Q1–Q7: the client's public calls against the policy-server stand-in.
 */
class DefaultIqClientTest
{
  @TempDir
  Path dir;

  /**
   * Writes state.json into the temp directory and starts the server on it; autoCreate is spliced
   * into the JSON unquoted, so callers must pass the literal true or false, and a fresh file is
   * written on each call.
   */
  private PolicyServerStandIn start(final String autoCreate) throws Exception {
    return new PolicyServerStandIn(Files.writeString(dir.resolve("state.json"), "{\"version\": \"1.180.0\","
        + " \"autoCreateApplications\": " + autoCreate + ","
        + " \"organizations\": [{\"id\": \"org-1\", \"name\": \"Engineering\"}, {\"id\": \"org-2\", \"name\": \"Sales\"}],"
        + " \"applications\": [{\"id\": \"app-1\", \"publicId\": \"shop\", \"name\": \"Shop\", \"organizationId\": \"org-1\","
        + " \"proprietary\": {\"packages\": [\"com.example\"], \"regexes\": [\"internal-.*\"]}}]}"), 0);
  }

  /**
   * The configuration client and the REST client point at the same server URL with the same
   * credentials, so both halves of the client see one state; the two trailing Optionals are left
   * empty.
   */
  private static DefaultIqClient client(final PolicyServerStandIn server) {
    return new DefaultIqClient(new ConfigurationClient(server.getUrl(), "admin", "secret"), new ScannerFactory(),
        new RestClientFactory().create(server.getUrl(), "admin", "secret"), new ReportClientFactory(), Optional.empty(),
        Optional.empty());
  }

  /**
   * Keeps the list order, so the assertions below check the server's listing order as well as its
   * contents.
   */
  private static List<String> publicIds(final List<ApplicationSummary> applications) {
    return applications.stream().map(ApplicationSummary::getPublicId).collect(Collectors.toList());
  }

  @Test
  void applicationsAreVerifiedCreatedAndListed() throws Exception {
    try (PolicyServerStandIn server = start("true")) {
      DefaultIqClient client = client(server);

      // shop is already seeded, while cart and web are new and can only succeed because this
      // server allows auto-creation; web gets no organization and still shows up under org-1
      // below.
      assertTrue(client.verifyOrCreateApplication("shop"));
      assertTrue(client.verifyOrCreateApplication("cart", "org-2"));
      assertTrue(client.verifyOrCreateApplication("web"));

      // The full listing is seeded shop first, then the created applications in creation order.
      assertEquals(List.of("shop", "cart", "web"), publicIds(client.getApplicationsForApplicationEvaluation()));
      // Filtering by org-1 drops cart, which was created in org-2.
      assertEquals(List.of("shop", "web"), publicIds(client.getApplicationsForApplicationEvaluation("org-1")));
      assertEquals(List.of("Engineering", "Sales"), client.getOrganizationsForApplicationEvaluation().stream()
          .map(OrganizationSummary::getName).collect(Collectors.toList()));
      // Creating in an unknown organization fails with the generic verification message, which
      // does not name org-9.
      assertEquals("Could not verify application public id from IQ Server",
          assertThrows(IqClientException.class, () -> client.verifyOrCreateApplication("api", "org-9")).getMessage());
      assertEquals("Could not retrieve list of applications from IQ Server for organization with id org-9",
          assertThrows(IqClientException.class, () -> client.getApplicationsForApplicationEvaluation("org-9"))
              .getMessage());
    }
    // With auto-creation off, an unknown public id fails with the version hint even though the
    // seeded version 1.180.0 is far above 1.45.0.
    try (PolicyServerStandIn server = start("false")) {
      assertEquals("IQ Server is missing Auto App Creation. Supported IQ Server versions are 1.45.0 or newer.",
          assertThrows(IqClientException.class, () -> client(server).verifyOrCreateApplication("cart")).getMessage());
    }
  }

  @Test
  void theProprietaryConfigAndModuleIndexesFeedTheScan() throws Exception {
    // A one-entry jar built with the ScannerTest helpers is the single scan target.
    Path jar = Files.write(dir.resolve("lib.jar"), ScannerTest.zip(Map.of("a.txt", ScannerTest.text("a"))));
    // module.xml counts as a module index through its module root with formatVersion, while
    // other.xml with a project root does not and is used below to make the scan fail.
    File module = Files.writeString(dir.resolve("module.xml"), "<module formatVersion=\"1\"/>").toFile();
    File other = Files.writeString(dir.resolve("other.xml"), "<project/>").toFile();
    Properties config = new Properties();
    // Only the regexes are set here, so the packages in the scan must come from the server's
    // config for shop.
    config.setProperty("proprietaryRegexes", "generated-.*");
    try (PolicyServerStandIn server = start("false")) {
      DefaultIqClient client = client(server);
      ProprietaryConfig proprietaryConfig = client.getProprietaryConfigForApplicationEvaluation("shop");

      ScanResult result = client.scan("shop", proprietaryConfig, config, List.of(jar.toFile()), List.of(module), dir.toFile());

      assertTrue(result.getScanFile().isFile());
      // the given config wins over the application's
      Properties scanned = result.getScan().getConfiguration().getProperties();
      // The package comes from shop's seeded config, while the regex generated-.* replaces the
      // seeded internal-.* because the given properties win.
      assertEquals("com.example", scanned.getProperty("proprietaryPackages"));
      assertEquals("generated-.*", scanned.getProperty("proprietaryRegexes"));
      // Adding other.xml as a module index fails the whole scan: the outer message names the
      // application and the jar targets only, and the cause names the rejected file.
      IqClientException error = assertThrows(IqClientException.class, () -> client.scan("shop", proprietaryConfig,
          config, List.of(jar.toFile()), List.of(module, other), dir.toFile()));
      assertEquals("Could not scan application: shop with targets: [" + jar + "]", error.getMessage());
      assertEquals("Not a module index: " + other, error.getCause().getMessage());
      // cart is not seeded and this server cannot create it, so its proprietary config lookup
      // fails.
      assertEquals("Could not retrieve proprietary config for application: cart from IQ Server",
          assertThrows(IqClientException.class, () -> client.getProprietaryConfigForApplicationEvaluation("cart"))
              .getMessage());
    }
  }

  @Test
  void theServerVersionIsValidatedAndNothingIsLicensed() throws Exception {
    try (PolicyServerStandIn server = start("false")) {
      DefaultIqClient client = client(server);

      // Versions up to the seeded 1.180.0 pass, including the two-part 1.180; 1.180.1 is newer
      // than the server and is rejected.
      client.validateServerVersion("1.45.0");
      client.validateServerVersion("1.180");
      assertEquals("Could not validate the IQ Server version.",
          assertThrows(IqClientException.class, () -> client.validateServerVersion("1.180.1")).getMessage());
      // This server reports no licensed stages for the CLI context and no licensed features.
      assertEquals(List.of(), client.getLicensedStages(Context.CLI));
      assertEquals(Set.of(), client.getLicensedFeatures());
    }
  }

  @Test
  void theSourceControlRecordIsAddedAndUpdated() throws Exception {
    try (PolicyServerStandIn server = start("false")) {
      DefaultIqClient client = client(server);

      // The second call for shop replaces the whole first record: it passes no path, and the
      // stored record below shows repositoryPath as null rather than keeping services/shop.
      client.addOrUpdateSourceControl("shop", "https://git.example.com/shop.git", "services/shop");
      client.addOrUpdateSourceControl("shop", "https://git.example.com/shop-v2.git");
      // an unknown application is only logged
      client.addOrUpdateSourceControl("cart", "https://git.example.com/cart.git");

      // Reads the stored record straight from the server's REST path, without the client, to see
      // exactly what was written.
      try (InputStream record = server.getUrl().resolve("rest/source-control/shop").toURL().openStream()) {
        assertEquals("{\"repositoryUrl\":\"https://git.example.com/shop-v2.git\",\"repositoryPath\":null}",
            new String(record.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
  }
}
