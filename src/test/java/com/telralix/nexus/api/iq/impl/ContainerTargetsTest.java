/*
 * Drives the scanner helpers from ScannerTest over two kinds of container target: a prefixed
 * registry URI, and a "container:" name resolved through a runtime script. It checks each item's
 * JSON report and the scan file. Layers are built as tars in memory, and each report's modules are
 * reduced to "name version source" strings for set comparison.
 */
package com.telralix.nexus.api.iq.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.nexus.api.iq.scan.ScanResult;
import com.telralix.stubs.registry.RegistryServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.telralix.insight.scan.file.ContainerFileNeuVectorProcessor.NEXUS_CONTAINER_SCANNING_REGISTRY_URL;
import static com.telralix.insight.scan.file.ContainerFileNeuVectorProcessor.NEXUS_CONTAINER_SCANNING_RUNTIME;
import static com.telralix.insight.scan.file.ContainerFileNeuVectorProcessor.NEXUS_CONTAINER_SOCKET_MAPPING;
import static com.telralix.nexus.api.iq.impl.ScannerTest.dockerSave;
import static com.telralix.nexus.api.iq.impl.ScannerTest.scan;
import static com.telralix.nexus.api.iq.impl.ScannerTest.tar;
import static com.telralix.nexus.api.iq.impl.ScannerTest.text;
import static com.telralix.nexus.api.iq.impl.ScannerTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ContainerTargetsTest
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * This shared os-release gives the "debian:12" source expected for every dpkg package.
   */
  private static final byte[] OS_RELEASE = text("ID=debian\nVERSION_ID=\"12\"\n");

  @TempDir
  Path dir;

  /** The report of a container item: "name version source" of each module. */
  private static Set<String> modules(final ScanItem item) throws Exception {
    Set<String> modules = new TreeSet<>();
    // The item's content is the report JSON, so only items that have content can be passed here.
    MAPPER.readTree(item.getContent()).get("report").get("modules").forEach(m -> modules.add(
        m.get("name").asText() + " " + m.get("version").asText() + " " + m.get("source").asText()));
    return modules;
  }

  @Test
  void scansAFirewallContainerTargetFromARegistry() throws Exception {
    ByteArrayOutputStream layer = new ByteArrayOutputStream();
    // Closing the gzip stream writes its trailer, so the layer bytes are complete before they are
    // written to layer.tar.gz.
    try (GZIPOutputStream gzip = new GZIPOutputStream(layer)) {
      gzip.write(tar(Map.of("etc/os-release", OS_RELEASE, "var/lib/dpkg/status",
          text("Package: bash\nStatus: install ok installed\nVersion: 5.2.15-2+b2\n"))));
    }
    try (RegistryServer registry = new RegistryServer()) {
      // The config has one ADD history entry for the single layer, and its PATH comes back as the
      // report's envs.
      registry.push("test/debian", "12", (ObjectNode) MAPPER.readTree("{\"created\": \"2024-05-01T10:00:00Z\","
          + " \"config\": {\"Env\": [\"PATH=/usr/bin\"]}, \"history\": [{\"created_by\": \"ADD rootfs.tar.gz /\"}]}"),
          write(dir.resolve("layer.tar.gz"), layer.toByteArray()));
      // a registry on a port of its own, named with its protocol
      File target = new File("sonatypeFirewallContainer:http://" + registry.address() + "/test/debian:12");

      // Only the storage path is set in the environment. The item's content carries the report,
      // and the scan file marks the item CONTAINER_URI.
      ScanResult result = scan(null, Map.of("NEXUS_CONTAINER_IMAGE_SCAN_STORAGE_PATH", dir.toString()), target);
      ScanItem item = result.getScan().getItems().get(0);

      assertEquals(Set.of("bash 5.2.15-2+b2 debian:12"), modules(item));
      JsonNode report = MAPPER.readTree(item.getContent()).get("report");
      assertEquals("test/debian", report.get("repository").asText());
      assertEquals("[\"PATH=/usr/bin\"]", report.get("envs").toString());
      assertTrue(Files.readString(result.getScanFile().toPath()).contains(" contentType=\"CONTAINER_URI\""));
    }
  }

  @Test
  void scansAContainerTargetThroughDocker() throws Exception {
    // The base layer lists vim as deinstalled with config files left, and the expected modules
    // leave it out.
    byte[] base = tar(Map.of("etc/os-release", OS_RELEASE, "var/lib/dpkg/status", text(
        "Package: bash\nStatus: install ok installed\nVersion: 5.2.15-2+b2\n\n"
            + "Package: vim\nStatus: deinstall ok config-files\nVersion: 2:9.0.1378-2\n")));
    // The top layer's status file lists bash again and adds curl, and bash is expected only once.
    byte[] top = tar(Map.of("var/lib/dpkg/status", text("Package: bash\nStatus: install ok installed\n"
        + "Version: 5.2.15-2+b2\n\nPackage: curl\nStatus: install ok installed\nVersion: 7.88.1-10+deb12u8\n")));
    // The daemon directory holds a saved archive of test/debian:12 with both layers. No archive is
    // written for test/gone:1.
    Path daemon = dir.resolve("daemon");
    write(daemon.resolve("debian.tar"), dockerSave("test/debian:12", "{\"config\":{\"Env\":[\"PATH=/usr/bin\"]}}",
        base, top));
    // The runtime is the script under stubs/ resolved from the working directory, and the socket
    // mapping binds the daemon directory to the socket path.
    Map<String, String> env = Map.of(
        NEXUS_CONTAINER_SCANNING_RUNTIME, Paths.get("stubs/docker").toAbsolutePath().toString(),
        NEXUS_CONTAINER_SOCKET_MAPPING, daemon + ":/var/run/docker.sock",
        // the scanner image is already there: nothing to pull
        NEXUS_CONTAINER_SCANNING_REGISTRY_URL, "");

    // Items follow the target order: the first is the saved image, the second the one never saved.
    ScanResult result = scan(null, env, new File("container:test/debian:12"), new File("container:test/gone:1"));
    List<ScanItem> items = result.getScan().getItems();

    assertEquals(Set.of("bash 5.2.15-2+b2 debian:12", "curl 7.88.1-10+deb12u8 debian:12"), modules(items.get(0)));
    assertEquals("debian:12", MAPPER.readTree(items.get(0).getContent()).get("report").get("base_os").asText());
    // The missing image leaves its item without content, and the scan file marks that item
    // hasError instead of failing the whole scan.
    assertNull(items.get(1).getContent());
    String xml = Files.readString(result.getScanFile().toPath());
    assertTrue(xml.contains("<item path=\"container:test/debian:12\" contentType=\"CONTAINER_URI\"")
        && xml.contains("<item path=\"container:test/gone:1\" hasError=\"true\""), xml);
  }
}
