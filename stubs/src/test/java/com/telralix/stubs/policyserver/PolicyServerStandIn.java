/*
 * Stand-in for the policy server: the HTTP API behind ConfigurationClient,
 * RestClientFactory.RestClient and VulnerableMethodSignaturesFetcher, on 127.0.0.1. Its state comes
 * from a JSON file (see the README); every answer is computed from that state and the request. The
 * licence-token endpoint always refuses, and no feature or stage is licensed.
 */
package com.telralix.stubs.policyserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The policy server stand-in. Start by hand: {@code PolicyServerStandIn state.json [port]}.
 */
public final class PolicyServerStandIn
    implements AutoCloseable
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final ObjectNode state;

  private final HttpServer server;

  private final Map<String, Scan> scans = new HashMap<>();

  private final Map<String, JsonNode> sourceControl = new HashMap<>();

  /** An uploaded scan: its application, the sha1 hashes it holds, polls so far and the imported analysis. */
  private static final class Scan
  {
    final String id;

    final JsonNode application;

    final Set<String> sha1s;

    int polls;

    JsonNode reachability;

    Scan(final String id, final JsonNode application, final Set<String> sha1s) {
      this.id = id;
      this.application = application;
      this.sha1s = sha1s;
    }
  }

  /** An error answer. */
  private static final class Refusal
      extends RuntimeException
  {
    final int status;

    Refusal(final int status, final String message) {
      super(message);
      this.status = status;
    }
  }

  /** Starts the stand-in on 127.0.0.1 at the given port (0: any free port). */
  public PolicyServerStandIn(final Path stateFile, final int port) throws IOException {
    state = (ObjectNode) MAPPER.readTree(stateFile.toFile());
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public static void main(final String[] args) throws IOException {
    PolicyServerStandIn standIn = new PolicyServerStandIn(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8070);
    System.out.println("Policy server stand-in at " + standIn.getUrl());
  }

  public URI getUrl() {
    return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private void handle(final HttpExchange exchange) throws IOException {
    int status;
    String body;
    try {
      JsonNode answer = route(exchange);
      // null: not evaluated yet
      status = answer == null ? 202 : 200;
      body = answer == null ? "" : MAPPER.writeValueAsString(answer);
    }
    catch (Refusal e) {
      status = e.status;
      body = e.getMessage();
    }
    catch (JsonProcessingException | SAXException e) {
      status = 400;
      body = "Bad request: " + e.getMessage();
    }
    catch (Exception e) {
      status = 500;
      body = String.valueOf(e);
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", status < 300 ? "application/json" : "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  private JsonNode route(final HttpExchange exchange) throws Exception {
    String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    if (request.equals("POST /rest/component/signatures/vulnerability")) {
      // the licence fingerprint (X-CLM-Token) is never accepted
      throw new Refusal(403, "Forbidden");
    }
    String expected = "Basic " + Base64.getEncoder().encodeToString(
        (state.path("user").asText() + ":" + state.path("token").asText()).getBytes(StandardCharsets.UTF_8));
    // Credentials are checked only when the state file has a user. Without one, any Authorization
    // header or none at all is accepted, unlike a server that requires authentication.
    if (state.has("user") && !expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
      throw new Refusal(401, "Unauthorized");
    }
    Matcher m;
    switch (request) {
      case "GET /rest/config/server":
        return MAPPER.createObjectNode().put("version", state.path("version").asText());
      case "POST /rest/config/applications/verify-or-create":
        return verifyOrCreate(MAPPER.readTree(exchange.getRequestBody()));
      case "GET /rest/config/applications":
        return applications(query.get("organizationId"));
      case "GET /rest/config/organizations":
        return MAPPER.createObjectNode().set("organizationSummaries", state.withArrayProperty("organizations"));
      case "GET /rest/config/stages":
      case "GET /rest/product/features":
        // nothing is licensed
        return MAPPER.createArrayNode();
      default:
    }
    if ((m = match("GET /rest/config/applications/([^/]+)/proprietary", request)) != null) {
      JsonNode config = application(m.group(1)).path("proprietary");
      return config.isMissingNode() ? MAPPER.readTree("{\"packages\":[],\"regexes\":[]}") : config;
    }
    if ((m = match("(PUT|GET) /rest/source-control/([^/]+)", request)) != null) {
      String publicId = application(m.group(2)).path("publicId").asText();
      if (m.group(1).equals("PUT")) {
        sourceControl.put(publicId, MAPPER.readTree(exchange.getRequestBody()));
      }
      if (!sourceControl.containsKey(publicId)) {
        throw new Refusal(404, "No source-control record of " + publicId);
      }
      return sourceControl.get(publicId);
    }
    if ((m = match("POST /rest/scan/([^/]+)", request)) != null) {
      JsonNode application = application(m.group(1));
      String stageId = query.get("stageId");
      boolean known = false;
      for (JsonNode stage : state.path("stages")) {
        known |= stage.asText().equals(stageId);
      }
      if (!known) {
        throw new Refusal(400, "Unknown stage " + stageId);
      }
      // Scan ids are numbered from the in-memory map (scan-1, scan-2, …). Uploaded scans and
      // source-control records live only while this process runs and are lost on close.
      Scan scan = new Scan("scan-" + (scans.size() + 1), application, sha1s(exchange.getRequestBody()));
      scans.put(scan.id, scan);
      return MAPPER.createObjectNode().put("scanId", scan.id);
    }
    if ((m = match("GET /rest/scan/([^/]+)/status/([^/]+)", request)) != null) {
      Scan scan = scan(m.group(1), m.group(2));
      if (scan.polls++ < state.path("pendingPolls").asInt()) {
        return null;
      }
      ObjectNode answer = MAPPER.createObjectNode();
      answer.putObject("scanReceipt").put("scanId", scan.id);
      answer.set("result", result(scan, exchange));
      return answer;
    }
    if ((m = match("GET /rest/scan/([^/]+)/([^/]+)/signatures", request)) != null) {
      ArrayNode components = MAPPER.createArrayNode();
      for (JsonNode component : components(scan(m.group(1), m.group(2)))) {
        String packageUrl = component.path("packageUrl").asText();
        if (state.path("signatures").has(packageUrl)) {
          components.addObject().put("packageUrl", packageUrl).set("signatures", state.path("signatures").get(packageUrl));
        }
      }
      return MAPPER.createObjectNode().set("components", components);
    }
    if ((m = match("POST /rest/scan/([^/]+)/([^/]+)/reachability", request)) != null) {
      Scan scan = scan(m.group(1), m.group(2));
      scan.reachability = MAPPER.readTree(exchange.getRequestBody());
      return result(scan, exchange);
    }
    throw new Refusal(404, "Not found: " + request);
  }

  private JsonNode verifyOrCreate(final JsonNode request) {
    String publicId = request.path("publicId").asText();
    String organizationId = request.path("organizationId").textValue();
    if (organizationId != null && find("organizations", "id", organizationId) == null) {
      throw new Refusal(400, "Unknown organization " + organizationId);
    }
    if (find("applications", "publicId", publicId) == null) {
      if (!state.path("autoCreateApplications").asBoolean()) {
        throw new Refusal(404, "Application " + publicId + " is unknown and automatic creation is off");
      }
      ArrayNode applications = state.withArrayProperty("applications");
      String id = "app-" + (applications.size() + 1);
      applications.addObject()
          .put("id", id)
          .put("publicId", publicId)
          .put("name", publicId)
          .put("organizationId", organizationId != null ? organizationId : state.path("organizations").path(0).path("id").asText());
    }
    return MAPPER.getNodeFactory().booleanNode(true);
  }

  private JsonNode applications(final String organizationId) {
    if (organizationId != null && find("organizations", "id", organizationId) == null) {
      throw new Refusal(404, "Unknown organization " + organizationId);
    }
    ArrayNode summaries = MAPPER.createArrayNode();
    for (JsonNode application : state.path("applications")) {
      if (organizationId == null || organizationId.equals(application.path("organizationId").asText())) {
        summaries.addObject().put("id", application.path("id").asText())
            .put("publicId", application.path("publicId").asText())
            .put("name", application.path("name").asText());
      }
    }
    return MAPPER.createObjectNode().set("applicationSummaries", summaries);
  }

  /** The application of an id or public id. */
  private JsonNode application(final String appId) {
    JsonNode application = find("applications", "id", appId);
    application = application != null ? application : find("applications", "publicId", appId);
    if (application == null) {
      throw new Refusal(404, "Unknown application " + appId);
    }
    return application;
  }

  private Scan scan(final String appId, final String scanId) {
    Scan scan = scans.get(scanId);
    if (scan == null || scan.application != application(appId)) {
      throw new Refusal(404, "Unknown scan " + scanId + " of application " + appId);
    }
    return scan;
  }

  private JsonNode find(final String list, final String field, final String value) {
    for (JsonNode node : state.path(list)) {
      if (node.path(field).asText().equals(value)) {
        return node;
      }
    }
    return null;
  }

  /** The catalogued components whose sha1 is in the scan. */
  private List<JsonNode> components(final Scan scan) {
    List<JsonNode> components = new ArrayList<>();
    for (JsonNode component : state.path("components")) {
      if (scan.sha1s.contains(component.path("sha1").asText().toLowerCase())) {
        components.add(component);
      }
    }
    return components;
  }

  /**
   * The evaluation of a scan: an alert per policy of each catalogued component, with the methods of
   * the component's signatures that the imported analysis found reachable; counts by threat level
   * (critical 8 and above, severe 4 to 7, moderate below).
   */
  private JsonNode result(final Scan scan, final HttpExchange exchange) {
    Map<String, JsonNode> reachable = new HashMap<>();
    if (scan.reachability != null) {
      scan.reachability.path("signatures").forEach(signature -> reachable.put(signature.path("anchor").asText(), signature));
    }
    int[] components = new int[3];
    int[] violations = new int[3];
    int affected = 0;
    ArrayNode alerts = MAPPER.createArrayNode();
    for (JsonNode component : components(scan)) {
      String packageUrl = component.path("packageUrl").asText();
      ArrayNode methods = MAPPER.createArrayNode();
      for (JsonNode signature : state.path("signatures").path(packageUrl)) {
        JsonNode found = reachable.get(signature.path("anchor").asText());
        if (found != null) {
          found.path("traces").forEach(trace -> methods.add(trace.path("functionDescriptor").asText()));
        }
      }
      int worst = 0;
      for (JsonNode policy : component.path("policies")) {
        int level = policy.path("threatLevel").asInt();
        alerts.addObject().put("packageUrl", packageUrl).put("policyName", policy.path("name").asText())
            .put("threatLevel", level).set("reachableMethods", methods);
        violations[threat(level)]++;
        worst = Math.max(worst, level);
      }
      if (worst > 0) {
        affected++;
        components[threat(worst)]++;
      }
    }
    ObjectNode result = MAPPER.createObjectNode()
        .put("affectedComponentCount", affected)
        .put("criticalComponentCount", components[0])
        .put("severeComponentCount", components[1])
        .put("moderateComponentCount", components[2])
        .put("criticalPolicyViolationCount", violations[0])
        .put("severePolicyViolationCount", violations[1])
        .put("moderatePolicyViolationCount", violations[2])
        .put("legacyViolationCount", 0)
        .put("totalComponentCount", scan.sha1s.size())
        .put("applicationCompositionReportUrl", "http://" + exchange.getRequestHeaders().getFirst("Host")
            + "/ui/links/application/" + scan.application.path("publicId").asText() + "/report/" + scan.id);
    result.set("alerts", alerts);
    return result;
  }

  private static int threat(final int level) {
    return level >= 8 ? 0 : level >= 4 ? 1 : 2;
  }

  /**
   * The sha1 hashes of a scan file (XML, gzipped or plain): the {@code sha1} attribute of any
   * element, or the text of any {@code sha1} element; a value may hold several hashes.
   */
  private static Set<String> sha1s(final InputStream body) throws Exception {
    InputStream in = new BufferedInputStream(body);
    in.mark(2);
    boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
    in.reset();
    NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(gzip ? new GZIPInputStream(in) : in).getElementsByTagName("*");
    Set<String> sha1s = new TreeSet<>();
    for (int i = 0; i < elements.getLength(); i++) {
      Element element = (Element) elements.item(i);
      String value = element.getTagName().equals("sha1") ? element.getTextContent() : element.getAttribute("sha1");
      for (String hash : value.toLowerCase().split("[^0-9a-f]+")) {
        if (hash.length() == 40) {
          sha1s.add(hash);
        }
      }
    }
    return sha1s;
  }

  private static Matcher match(final String pattern, final String request) {
    Matcher matcher = Pattern.compile(pattern).matcher(request);
    return matcher.matches() ? matcher : null;
  }

  private static Map<String, String> query(final String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        String[] kv = pair.split("=", 2);
        query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    return query;
  }
}
