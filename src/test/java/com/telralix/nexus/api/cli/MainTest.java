/*
 * Compiles two jars at test time, an application calling into a library. It loads the policy
 * server with the library's SHA-1 and two of its function signatures, then runs the command-line
 * entry point against the jar folder. run captures standard output and error in buffers that grow
 * across calls within a test, so error checks look only at the tail. The tests check the printed
 * summary, the result file, the exit codes for an unknown application and an unparsable server
 * URL, and that only the called signature is reported as reachable.
 */
package com.telralix.nexus.api.cli;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.stubs.policyserver.PolicyServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * P1 and P2: the program evaluates a folder of two jars, an application and its library, whose
 * library is in the stand-in's policy and signature catalogues.
 */
class MainTest
{
  /**
   * This is the descriptor of the package-private clean method that Parser.parse calls. The server
   * lists it as a signature, and the namespace test expects it back.
   */
  private static final String CLEAN = "lib/Util.clean(Ljava/lang/String;)Ljava/lang/String;";

  @TempDir
  Path dir;

  private PolicyServerStandIn server;

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  private final ByteArrayOutputStream err = new ByteArrayOutputStream();

  /** Compiles the sources (file to code) against the classpath into the jar {@code app/<name>.jar}. */
  private Path jar(final String name, final Map<String, String> sources, final String... classpath) throws Exception {
    // dir/<name> receives the compiled classes, and the app build later uses that directory as its
    // classpath. Classpath entries are joined with ":".
    List<String> args = new ArrayList<>(List.of("-d", dir.resolve(name).toString(), "-cp", String.join(":", classpath)));
    for (Map.Entry<String, String> source : sources.entrySet()) {
      Path file = Files.createDirectories(dir.resolve("src/" + name)).resolve(source.getKey());
      args.add(Files.writeString(file, source.getValue()).toString());
    }
    // javac and jar both return 0 on success, so a failed build stops the test here rather than
    // later with a missing jar.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    Path jar = Files.createDirectories(dir.resolve("app")).resolve(name + ".jar");
    assertEquals(0, java.util.spi.ToolProvider.findFirst("jar").get()
        .run(System.out, System.err, "cf", jar.toString(), "-C", dir.resolve(name).toString(), "."));
    return jar;
  }

  @BeforeEach
  void start() throws Exception {
    // Util is package-private and reached only through Parser.parse, while the app never calls
    // Parser.unused.
    Path lib = jar("lib", Map.of(
        "Parser.java", "package lib; public class Parser { public String parse(String s) { return Util.clean(s); } public void unused() { } }",
        "Util.java", "package lib; class Util { static String clean(String s) { return s.trim(); } }"));
    jar("app", Map.of("Main.java", "package app; public class Main { public static void main(String[] args) {"
        + " System.out.println(new lib.Parser().parse(args[0])); } }"), dir.resolve("lib").toString());
    String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(lib)));
    // The state declares one application, shop, one stage, build, and two signatures for the lib:
    // clean and Parser.unused.
    Path state = Files.writeString(dir.resolve("state.json"), "{\"user\": \"admin\", \"token\": \"secret\","
        + " \"applications\": [{\"id\": \"app-1\", \"publicId\": \"shop\"}], \"stages\": [\"build\"], \"pendingPolls\": 1,"
        + " \"components\": [{\"sha1\": \"" + sha1 + "\", \"packageUrl\": \"pkg:maven/org.example/lib@1.0\","
        + " \"policies\": [{\"name\": \"Security-High\", \"threatLevel\": 9}]}],"
        + " \"signatures\": {\"pkg:maven/org.example/lib@1.0\": ["
        + " {\"anchor\": \"reached\", \"functionSignature\": {\"functionDescriptor\": \"" + CLEAN + "\"}},"
        + " {\"anchor\": \"unreached\", \"functionSignature\": {\"functionDescriptor\": \"lib/Parser.unused()V\"}}]}}");
    server = new PolicyServerStandIn(state, 0);
  }

  @AfterEach
  void stop() {
    server.close();
  }

  private int run(final String... args) {
    PrintStream stdout = System.out;
    PrintStream stderr = System.err;
    // Both replacement streams autoflush into the buffers. The originals are restored in finally,
    // so a throwing run does not leave later output captured.
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
    try {
      return Main.run(args);
    }
    finally {
      System.setOut(stdout);
      System.setErr(stderr);
    }
  }

  private String expected(final String reachable) {
    // The summary is fixed for shop at stage build. The reachable argument is inserted before the
    // report link and is empty when no namespaces are given.
    return "Policy evaluation of shop at stage build\n"
        + "Components: 6, affected 1 (critical 1, severe 0, moderate 0)\n"
        + "Policy violations: critical 1, severe 0, moderate 0, legacy 0\n"
        + "Alert: Security-High (threat 9) pkg:maven/org.example/lib@1.0\n"
        + reachable
        + "Report: " + server.getUrl() + "ui/links/application/shop/report/scan-1\n";
  }

  @Test
  void evaluatesAnApplicationAndWritesTheResultFile() throws Exception {
    Path resultFile = dir.resolve("result.json");

    assertEquals(0, run(server.getUrl().toString(), "admin", "secret", "shop", "build", "-r", resultFile.toString(),
        dir.resolve("app").toString()));

    // six sha1s: the two jars, their three classes and their one (equal) manifest
    assertEquals(expected(""), out.toString());
    JsonNode result = new ObjectMapper().readTree(resultFile.toFile());
    assertEquals(1, result.get("criticalPolicyViolationCount").asInt());
    assertEquals("Security-High", result.get("policyAlerts").get(0).get("policyName").asText());

    // "cart" is not among the server's applications, so the run exits with 1 and the 404 reason is
    // echoed as the cause. Because err accumulates, only its tail is checked.
    assertEquals(1, run(server.getUrl().toString(), "admin", "secret", "cart", "build", dir.resolve("app").toString()));
    assertTrue(err.toString().endsWith(
        "IQ Server is missing Auto App Creation. Supported IQ Server versions are 1.45.0 or newer.\n"
            + "Cause: status code: 404, reason phrase: Application cart is unknown and automatic creation is off\n"),
        err.toString());

    // a server URL that doesn't parse is a usage error
    assertEquals(2, run("127.0.0.1:" + server.getUrl().getPort(), "admin", "secret", "shop", "build",
        dir.resolve("app").toString()));
    // An exit code of 2 comes with the usage text, whose last line ends in the target placeholder.
    assertTrue(err.toString().endsWith("<target>...\n"), err.toString());
  }

  @Test
  void sendsTheReachableSignatureBackWithCallFlowNamespaces() {
    // With the app namespace only clean is reachable, because Main calls Parser.parse, which calls
    // Util.clean, and nothing calls Parser.unused.
    assertEquals(0, run(server.getUrl().toString(), "admin", "secret", "shop", "build", "-n", "app",
        dir.resolve("app").toString()));

    assertEquals(expected("  reachable: " + CLEAN + "\n"), out.toString());
  }
}
