/*
 * Builds two images from gzip layer tarballs, pushes them to an in-process RegistryServer and
 * checks the JSON inventory the on-demand scanner produces for each. The helpers write layers into
 * the temp directory, serialize the scan result and parse it back, and flatten each module to one
 * string so whole inventories compare as sets. The single test covers OS packages, a jar, a Go
 * binary, whiteouts, history commands, environment, labels, author, digest pinning and an unknown
 * tag.
 */
package com.telralix.insight.scan.container.image;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.GolangTest;
import com.telralix.stubs.registry.RegistryServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StandaloneTest
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  @TempDir
  Path dir;

  /** A gzip layer tarball; files under bin/ directories are executable. */
  private Path layer(final String name, final Map<String, byte[]> files) throws IOException {
    Path file = dir.resolve(name);
    // Entries are written in the map's iteration order. The tar and gzip streams are finished by
    // try-with-resources before the path is returned, so the file is complete when the registry
    // reads it.
    try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(Files.newOutputStream(file)))) {
      for (Map.Entry<String, byte[]> f : files.entrySet()) {
        TarArchiveEntry entry = new TarArchiveEntry(f.getKey());
        // The size is declared before the content is written, because the tar stream refuses more
        // bytes than the entry declares.
        entry.setSize(f.getValue().length);
        // Any path containing "bin/" anywhere gets a regular-file mode with execute bits. So
        // usr/local/bin/hello is executable, while os-release and the package databases are not.
        entry.setMode(f.getKey().contains("bin/") ? 0100755 : 0100644);
        tar.putArchiveEntry(entry);
        tar.write(f.getValue());
        tar.closeArchiveEntry();
      }
    }
    return file;
  }

  private static byte[] text(final String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  private static ObjectNode config(final String json) throws IOException {
    return (ObjectNode) MAPPER.readTree(json);
  }

  private JsonNode scan(final RegistryServer registry, final String image) throws IOException {
    // Scans by image reference through the registry's address, then round-trips the result through
    // a JSON string so the test reads the same field names the serializer emits.
    return MAPPER.readTree(CustomUtils.writeValueAsString(Standalone.scanOnDemand(registry.address(), image, null, null, dir)));
  }

  private static Set<String> modules(final JsonNode report) {
    Set<String> modules = new TreeSet<>();
    // Gives "source name version", plus " file" when the file field is not JSON null. For example,
    // the jar yields "jar com.example:demo 1.0.0 app/app.jar", while an OS package has no file
    // part.
    report.get("modules").forEach(m -> modules.add(m.get("source").asText() + " " + m.get("name").asText() + " "
        + m.get("version").asText() + (m.get("file").isNull() ? "" : " " + m.get("file").asText())));
    return modules;
  }

  @Test
  void inventoriesDebianAndAlpineImagesFromTheRegistry() throws IOException {
    // The jar holds nothing but pom.properties, so the expected coordinates com.example:demo 1.0.0
    // can only come from that file.
    ByteArrayOutputStream jar = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(jar)) {
      zip.putNextEntry(new ZipEntry("META-INF/maven/com.example/demo/pom.properties"));
      zip.write(text("groupId=com.example\nartifactId=demo\nversion=1.0.0\n"));
    }
    // zlib1g names a Source, so its module is expected as "zlib/zlib1g", while bash has no Source
    // and stays "bash". The OS key "debian:12" uses the ID and the unquoted VERSION_ID.
    Path debianBase = layer("debian1.tar.gz", Map.of(
        "etc/os-release", text("PRETTY_NAME=\"Debian GNU/Linux 12 (bookworm)\"\nID=debian\nVERSION_ID=\"12\"\n"),
        "var/lib/dpkg/status", text("Package: bash\nStatus: install ok installed\nVersion: 5.2.15-2+b2\n\n"
            + "Package: zlib1g\nStatus: install ok installed\nSource: zlib\nVersion: 1:1.2.13.dfsg-1\n")));
    // The Go binary carries MOD_INFO. Its dependency v0.14.0 is expected as 0.14.0, the replaced
    // example.com/lib is expected under its replacement ../lib (devel), and the main module is not
    // expected at all.
    Path debianApp = layer("debian2.tar.gz", Map.of("app/app.jar", jar.toByteArray(),
        "usr/local/bin/hello", GolangTest.goElf("go1.22.1", GolangTest.MOD_INFO)));
    // Alpine packages come from the P: and V: lines of the apk database, and the OS key keeps the
    // full VERSION_ID, giving "alpine:3.19.1".
    Path alpineBase = layer("alpine1.tar.gz", Map.of(
        "etc/os-release", text("NAME=\"Alpine Linux\"\nID=alpine\nVERSION_ID=3.19.1\n"),
        "lib/apk/db/installed", text("C:Q1abc=\nP:musl\nV:1.2.4_git20230717-r4\nA:x86_64\n\nP:zlib\nV:1.3.1-r0\n\n"),
        "usr/lib/node_modules/left-pad/package.json", text("{\n  \"name\": \"left-pad\",\n  \"version\": \"1.3.0\"\n}\n"),
        "usr/lib/node_modules/is-odd/package.json", text("{\n  \"name\": \"is-odd\",\n  \"version\": \"3.0.1\"\n}\n"),
        "usr/lib/node_modules/lodash/package.json", text("{\n  \"name\": \"lodash\",\n  \"version\": \"4.17.21\"\n}\n"),
        "usr/lib/node_modules/lodash.merge/package.json", text("{\n  \"name\": \"lodash.merge\",\n  \"version\": \"4.6.2\"\n}\n")));
    // the whiteout of lodash hides lodash and what is under it, not lodash.merge
    Path alpineTop = layer("alpine2.tar.gz", Map.of("usr/lib/node_modules/is-odd/.wh.package.json", new byte[0],
        "usr/lib/node_modules/.wh.lodash", new byte[0]));

    try (RegistryServer registry = new RegistryServer()) {
      // Four history entries, two marked empty_layer, sit over only two pushed layers. The digest
      // that push returns must come back in the report.
      String digest = registry.push("test/debian", "12", config("{\"created\": \"2024-05-01T10:00:00Z\","
          + " \"config\": {\"Env\": [\"PATH=/usr/bin\", \"APP_HOME=/app\"], \"Labels\": {\"team\": \"scan\"}},"
          + " \"history\": [{\"created_by\": \"/bin/sh -c #(nop) ADD file:1a2b in / \", \"author\": \"Ann\"},"
          + " {\"created_by\": \"/bin/sh -c #(nop)  ENV APP_HOME=/app\", \"empty_layer\": true},"
          + " {\"created_by\": \"/bin/sh -c cp hello /usr/local/bin\"},"
          + " {\"created_by\": \"/bin/sh -c #(nop)  CMD [\\\"/usr/local/bin/hello\\\"]\", \"empty_layer\": true}]}"),
          debianBase, debianApp);
      String alpineDigest = registry.push("test/alpine", "3.19", config("{\"created\": \"2024-05-02T10:00:00Z\","
          + " \"config\": {\"Env\": [\"PATH=/bin\"]}, \"history\": [{\"created_by\": \"ADD rootfs.tar.gz /\"},"
          + " {\"created_by\": \"RUN npm uninstall -g is-odd\"}]}"), alpineBase, alpineTop);

      JsonNode debian = scan(registry, "test/debian:12");
      // A successful scan has a JSON-null error_message next to its report.
      assertTrue(debian.get("error_message").isNull());
      JsonNode report = debian.get("report");
      assertEquals(Set.of("debian:12 bash 5.2.15-2+b2", "debian:12 zlib/zlib1g 1:1.2.13.dfsg-1",
          "jar com.example:demo 1.0.0 app/app.jar", "golang go:golang.org/x/text 0.14.0 usr/local/bin/hello",
          "golang go:../lib (devel) usr/local/bin/hello"), modules(report));
      assertEquals("[\"PATH=/usr/bin\",\"APP_HOME=/app\"]", report.get("envs").toString());
      // cmds run newest first. The "/bin/sh -c #(nop)" prefix and the spaces after it are dropped,
      // and a plain "/bin/sh -c" becomes "RUN ".
      assertEquals("[\"CMD [\\\"/usr/local/bin/hello\\\"]\",\"RUN cp hello /usr/local/bin\",\"ENV APP_HOME=/app\","
          + "\"ADD file:1a2b in /\"]", report.get("cmds").toString());
      assertEquals("{\"team\":\"scan\"}", report.get("labels").toString());
      // The author is taken from the one history entry that sets it.
      assertEquals("Ann", report.get("author").asText());
      assertEquals(digest, report.get("digest").asText());
      assertEquals("test/debian", report.get("repository").asText());
      // layers holds all four history entries, empty ones included, in the same newest-first order
      // as cmds, so index 1 is the RUN step.
      assertEquals(4, report.get("layers").size());
      assertEquals("RUN cp hello /usr/local/bin", report.get("layers").get(1).get("cmds").asText());

      // an image named by digest is pulled by that digest, not as "latest"
      registry.push("test/alpine", "latest", config("{\"created\": \"2024-05-03T10:00:00Z\", \"history\": []}"));
      // The later "latest" tag points at a config with empty history. The digest and modules
      // asserted below only match the image pinned by digest.
      JsonNode alpine = scan(registry, "test/alpine@" + alpineDigest).get("report");
      assertEquals(alpineDigest, alpine.get("digest").asText());
      // Of the four npm packages, only left-pad and lodash.merge survive the top layer's two
      // whiteouts. musl and zlib keep their apk versions unchanged.
      assertEquals(Set.of("alpine:3.19.1 musl 1.2.4_git20230717-r4", "alpine:3.19.1 zlib 1.3.1-r0",
          "npm left-pad 1.3.0 usr/lib/node_modules/left-pad/package.json",
          "npm lodash.merge 4.6.2 usr/lib/node_modules/lodash.merge/package.json"), modules(alpine));

      // A tag that was never pushed yields the registry error text and a JSON-null report rather
      // than an exception.
      JsonNode unknown = scan(registry, "test/alpine:9.9");
      assertEquals("registry API error", unknown.get("error_message").asText());
      assertTrue(unknown.get("report").isNull());
    }
  }
}
