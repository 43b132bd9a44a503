/*
 * Checks the arguments and builds one client over the server URL and credentials. It then calls
 * verify-or-create, scan and evaluate in that order, and prints the counts, each alert with its
 * reachable methods, and the report link. Wrong arguments stop the run before any server call.
 */
package com.telralix.nexus.api.cli;

import com.telralix.insight.brain.client.ConfigurationClient;
import com.telralix.insight.brain.client.RestClientFactory;
import com.telralix.nexus.api.common.CallflowOptions;
import com.telralix.nexus.api.exception.IqClientException;
import com.telralix.nexus.api.iq.ApplicationPolicyEvaluation;
import com.telralix.nexus.api.iq.PolicyAlert;
import com.telralix.nexus.api.iq.impl.DefaultIqClient;
import com.telralix.nexus.api.iq.impl.ReportClientFactory;
import com.telralix.nexus.api.iq.impl.ScannerFactory;
import com.telralix.nexus.api.iq.scan.ScanResult;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.LoggerFactory;

/**
 * The command-line program: evaluates an application against the policy server. It scans the
 * targets, uploads the scan, prints the policy result and writes the result file when one is named.
 * With call-flow namespaces it also sends the reachable vulnerable methods of the scanned jars back;
 * the call-flow properties ({@code callFlowThreadCount}, {@code callFlowAlgorithm}) are read from the
 * system properties.
 */
public final class Main
{
  private static final String USAGE = "usage: Main <server-url> <user> <token> <application-id> <stage>"
      + " [-r <result-file>] [-n <namespace>]... <target>...";

  private Main() {
  }

  public static void main(final String[] args) {
    // Only main ends the JVM; run just returns the code.
    System.exit(run(args));
  }

  /**
   * Runs the evaluation and answers the exit code: 1 with the client's message on its error, 2 with
   * the usage on wrong arguments.
   */
  public static int run(final String[] args) {
    File resultFile = null;
    List<String> namespaces = new ArrayList<>();
    List<File> targets = new ArrayList<>();
    // Options start after the five positional arguments. For "url u t app build -r out.json -n
    // com.acme a.jar" the result file is out.json, the namespaces are [com.acme] and the targets
    // are [a.jar]. A trailing -r or -n with no value becomes a target, and a repeated -r keeps the
    // last one.
    for (int i = 5; i < args.length; i++) {
      if (args[i].equals("-r") && i + 1 < args.length) {
        resultFile = new File(args[++i]);
      }
      else if (args[i].equals("-n") && i + 1 < args.length) {
        namespaces.add(args[++i]);
      }
      else {
        targets.add(new File(args[i]));
      }
    }
    // Any target implies at least six arguments, so checking the targets first keeps the
    // positional reads below in range. A URL whose server authority doesn't parse also leads to
    // the usage message.
    URI serverUrl = targets.isEmpty() ? null : serverUrl(args[0]);
    if (serverUrl == null) {
      System.err.println(USAGE);
      return 2;
    }
    String appId = args[3];
    DefaultIqClient client = new DefaultIqClient(new ConfigurationClient(serverUrl, args[1], args[2]),
        new ScannerFactory(), new RestClientFactory().create(serverUrl, args[1], args[2]), new ReportClientFactory(),
        Optional.of(LoggerFactory.getLogger(Main.class)), Optional.empty());
    try {
      client.verifyOrCreateApplication(appId);
      // The extra settings are empty, and the proprietary config is fetched from the server just
      // before the scan.
      ScanResult scanResult = client.scan(appId, client.getProprietaryConfigForApplicationEvaluation(appId),
          new Properties(), targets);
      // Call-flow analysis runs only when -n was given, over the target paths and all system
      // properties.
      CallflowOptions callflowOptions = namespaces.isEmpty() ? null : new CallflowOptions(
          targets.stream().map(File::getPath).toList(), namespaces, System.getProperties());
      ApplicationPolicyEvaluation evaluation =
          client.evaluateApplication(appId, args[4], scanResult, null, resultFile, callflowOptions);

      System.out.printf("Policy evaluation of %s at stage %s%n", appId, args[4]);
      System.out.printf("Components: %d, affected %d (critical %d, severe %d, moderate %d)%n",
          evaluation.getTotalComponentCount(), evaluation.getAffectedComponentCount(),
          evaluation.getCriticalComponentCount(), evaluation.getSevereComponentCount(),
          evaluation.getModerateComponentCount());
      System.out.printf("Policy violations: critical %d, severe %d, moderate %d, legacy %d%n",
          evaluation.getCriticalPolicyViolationCount(), evaluation.getSeverePolicyViolationCount(),
          evaluation.getModeratePolicyViolationCount(), evaluation.getLegacyViolationCount());
      for (PolicyAlert alert : evaluation.getPolicyAlerts()) {
        System.out.printf("Alert: %s (threat %d) %s%n", alert.getPolicyName(), alert.getThreatLevel(),
            alert.getPackageUrl());
        for (String method : alert.getReachableMethods()) {
          System.out.println("  reachable: " + method);
        }
      }
      System.out.println("Report: " + evaluation.getApplicationCompositionReportUrl());
      return 0;
    }
    catch (IqClientException e) {
      System.err.println(e.getMessage());
      if (e.getCause() != null) {
        System.err.println("Cause: " + e.getCause().getMessage());
      }
      return 1;
    }
  }

  /** The server URL, or null when it doesn't parse. */
  private static URI serverUrl(final String url) {
    try {
      // parseServerAuthority makes a malformed host or port throw, and that becomes null here.
      return new URI(url).parseServerAuthority();
    }
    catch (URISyntaxException e) {
      return null;
    }
  }
}
