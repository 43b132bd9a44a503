/*
 * Builds archive fixtures in memory, runs the scanner over them and reads the written scan file
 * back to check item paths, SHA-1 digests, content types and item order. zip, tar and dockerSave
 * emit entries in sorted name order, so the fixture bytes and their digests come out the same on
 * every run. write places fixtures on disk, scan runs the scanner with empty options, and sha1s
 * and find walk the nested result tree. zip and text are package-level statics because
 * DefaultIqClientTest reuses them. The tests cover nested archives, a Gradle build turned into a
 * CycloneDX SBOM, and a docker save image walked layer by layer.
 */
package com.telralix.nexus.api.iq.impl;

import com.telralix.insight.scan.file.JsonLocationTrackingParser;
import com.telralix.insight.scan.model.DirectoryScanItem;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.insight.scan.model.io.XStreamFactory;
import com.telralix.nexus.api.iq.scan.ScanResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.cyclonedx.Version;
import org.cyclonedx.model.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScannerTest
{
  @TempDir
  Path dir;

  /**
   * The TreeMap fixes the entry order regardless of Map.of iteration order; toByteArray runs only
   * after the try block closes the stream, because closing is what writes the zip's central
   * directory.
   */
  static byte[] zip(final Map<String, byte[]> entries) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (Map.Entry<String, byte[]> entry : new TreeMap<>(entries).entrySet()) {
        zip.putNextEntry(new ZipEntry(entry.getKey()));
        zip.write(entry.getValue());
      }
    }
    return bytes.toByteArray();
  }

  /**
   * UTF-8 bytes, so a text fixture's sha1 matches the bytes written to disk.
   */
  static byte[] text(final String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  static byte[] tar(final Map<String, byte[]> entries) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (TarArchiveOutputStream tar = new TarArchiveOutputStream(bytes)) {
      for (Map.Entry<String, byte[]> entry : new TreeMap<>(entries).entrySet()) {
        TarArchiveEntry tarEntry = new TarArchiveEntry(entry.getKey());
        // A tar entry's size must be set before putArchiveEntry, since the entry header carries it
        // and writing more bytes than declared fails.
        tarEntry.setSize(entry.getValue().length);
        tar.putArchiveEntry(tarEntry);
        tar.write(entry.getValue());
        tar.closeArchiveEntry();
      }
    }
    return bytes.toByteArray();
  }

  /** A {@code docker save} tarball of one image, from its layers (lowest first). */
  static byte[] dockerSave(final String repoTag, final String config, final byte[]... layers) throws IOException {
    // Every image carries a config entry named c0ffee.json and an empty repositories object next
    // to its layers.
    Map<String, byte[]> entries = new TreeMap<>(Map.of("c0ffee.json", text(config), "repositories", text("{}")));
    StringBuilder paths = new StringBuilder();
    // Layer i is stored at layer<i>/layer.tar, lowest first, and its quoted path is comma-joined;
    // for two layers paths becomes "layer0/layer.tar","layer1/layer.tar".
    for (int i = 0; i < layers.length; i++) {
      entries.put("layer" + i + "/layer.tar", layers[i]);
      paths.append(i == 0 ? "" : ",").append("\"layer").append(i).append("/layer.tar\"");
    }
    // The manifest names the config entry, the single repo tag and the layer paths in the order
    // given.
    entries.put("manifest.json", text("[{\"Config\":\"c0ffee.json\",\"RepoTags\":[\"" + repoTag + "\"],\"Layers\":["
        + paths + "]}]"));
    return tar(entries);
  }

  /**
   * Lowercase hex of the SHA-1 digest, the same form the tests compare against each item's
   * getSha1.
   */
  static String sha1(final byte[] data) throws Exception {
    return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
  }

  /**
   * Creates missing parent directories first, so nested fixture paths such as app/lib.jar can be
   * written in one call.
   */
  static Path write(final Path file, final byte[] data) throws IOException {
    Files.createDirectories(file.getParent());
    return Files.write(file, data);
  }

  /**
   * baseDir may be null, which becomes an empty Optional; the properties, environment lists and
   * sets passed here are empty except the env the caller gives.
   */
  static ScanResult scan(final File baseDir, final Map<String, String> env, final File... targets) throws IOException {
    return new ScannerFactory().getScanner(Optional.empty()).scan(new Properties(), List.of(targets),
        Optional.ofNullable(baseDir), Optional.empty(), env, List.of(), Set.of());
  }

  /** Path → sha1 of every item that has one, read back from the scan file. */
  static Map<String, String> sha1s(final List<ScanItem> items, final Map<String, String> into) {
    // Depth-first over the tree: items without a sha1, such as directories, are left out of the
    // map, but their children are still visited.
    for (ScanItem item : items) {
      if (item.getSha1() != null) {
        into.put(item.getPath(), item.getSha1());
      }
      if (item instanceof DirectoryScanItem) {
        sha1s(((DirectoryScanItem) item).getItems(), into);
      }
    }
    return into;
  }

  /**
   * Depth-first search that returns the first item whose path matches, checking an item before its
   * children; null when nothing matches.
   */
  static ScanItem find(final List<ScanItem> items, final String path) {
    for (ScanItem item : items) {
      ScanItem found = path.equals(item.getPath()) ? item
          : item instanceof DirectoryScanItem ? find(((DirectoryScanItem) item).getItems(), path) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  void scansAFolderWithArchivesIntoAScanFile() throws Exception {
    byte[] appClass = text("class bytes");
    byte[] jar = zip(Map.of("com/example/App.class", appClass));
    byte[] bundle = zip(Map.of("inner/lib.jar", jar));
    byte[] gradle = text("dependencies {\n  implementation 'com.google.guava:guava:33.3.1-jre'\n}\n");
    byte[] notes = text("notes");
    write(dir.resolve("app/lib.jar"), jar);
    write(dir.resolve("app/bundle.zip"), bundle);
    write(dir.resolve("app/build.gradle"), gradle);
    write(dir.resolve("app/notes.txt"), notes);

    // dir is the base directory, so item paths are relative to it and start with app/.
    ScanResult result = scan(dir.toFile(), Map.of(), dir.resolve("app").toFile());

    String xml = Files.readString(result.getScanFile().toPath());
    // The scan file is XML whose root element is scan with version 1.0.
    assertTrue(xml.startsWith("<scan version=\"1.0\">"));
    Scan read = (Scan) XStreamFactory.newInstance().fromXML(result.getScanFile());
    // Archives are opened recursively: bundle.zip holds inner/lib.jar, which holds App.class, so
    // the same jar bytes appear under two paths with one digest; the app directory itself has no
    // sha1 and is absent.
    assertEquals(Map.of(
        "app/lib.jar", sha1(jar),
        "app/lib.jar/com/example/App.class", sha1(appClass),
        "app/bundle.zip", sha1(bundle),
        "app/bundle.zip/inner/lib.jar", sha1(jar),
        "app/bundle.zip/inner/lib.jar/com/example/App.class", sha1(appClass),
        "app/build.gradle", sha1(gradle),
        "app/notes.txt", sha1(notes)), sha1s(read.getItems(), new TreeMap<>()));
    ScanItem build = find(read.getItems(), "app/build.gradle");
    // The build file's content type is checked in the raw XML, since the item element carries it
    // as an attribute.
    assertTrue(Pattern.compile("<item path=\"app/build.gradle\"[^>]* contentType=\"GRADLE_BUILD_FILE\"").matcher(xml).find());
    // The build file's content is the generated SBOM, which names the declared guava dependency by
    // its Maven purl.
    assertTrue(build.getContent().contains("\"purl\" : \"pkg:maven/com.google.guava/guava@33.3.1-jre\""));
    assertTrue(read.hasThirdPartyScanContent());
  }

  @Test
  void turnsAGradleBuildIntoAnSbomOfItsCompileDependencies() throws Exception {
    // Versions come four ways: an ext property, a def local, a constraints block and a strictly
    // block. Only implementation, api and compileOnly dependencies are expected; the
    // testImplementation and runtimeOnly ones are dropped, as is org.example:missing whose version
    // variable is never defined.
    Path build = write(dir.resolve("build.gradle"), text("ext {\n"
        + "    guavaVersion = '33.3.1-jre'\n"
        + "}\n"
        + "def slf4jVersion = '2.0.16'\n"
        + "dependencies {\n"
        + "    implementation \"com.google.guava:guava:$guavaVersion\"\n"
        + "    api group: 'org.slf4j', name: 'slf4j-api', version: slf4jVersion\n"
        + "    implementation 'org.apache.commons:commons-lang3'\n"
        + "    compileOnly('org.projectlombok:lombok') {\n"
        + "        version { strictly '1.18.34' }\n"
        + "    }\n"
        + "    implementation \"org.example:missing:$undefinedVersion\"\n"
        + "    testImplementation 'org.junit.jupiter:junit-jupiter:5.11.3'\n"
        + "    runtimeOnly 'org.postgresql:postgresql:42.7.4'\n"
        + "    constraints {\n"
        + "        implementation 'org.apache.commons:commons-lang3:3.17.0'\n"
        + "        implementation 'com.fasterxml.jackson.core:jackson-databind:2.17.2'\n"
        + "    }\n"
        + "}\n"));

    // No base directory is given, and the build file is the only target, so the first item is that
    // file and its content is the SBOM JSON.
    String sbom = scan(null, Map.of(), build.toFile()).getScan().getItems().get(0).getContent();

    JsonLocationTrackingParser parser = new JsonLocationTrackingParser();
    // Validating against CycloneDX 1.5 must report no problems at all.
    assertEquals(List.of(), parser.validate(sbom, Version.VERSION_15));
    // The list is compared exactly, so order counts too: commons-lang3, declared before lombok
    // without a version, comes last with 3.17.0 taken from constraints.
    assertEquals(List.of("pkg:maven/com.google.guava/guava@33.3.1-jre", "pkg:maven/org.slf4j/slf4j-api@2.0.16",
            "pkg:maven/org.projectlombok/lombok@1.18.34", "pkg:maven/org.apache.commons/commons-lang3@3.17.0"),
        parser.parse(text(sbom)).getComponents().stream().map(Component::getPurl).collect(Collectors.toList()));
  }

  @Test
  void walksTheLayersOfADockerSaveTreeFromTheTopOne() throws Exception {
    byte[] app = text("app v1");
    byte[] appV2 = text("app v2");
    byte[] tool = text("tool");
    // The base layer holds opt/app, opt/tool and etc/hostname.
    byte[] base = tar(Map.of("opt/app", app, "opt/tool", tool, "etc/hostname", text("base")));
    // The top layer replaces opt/app and deletes opt/tool with an empty .wh.tool whiteout entry.
    byte[] top = tar(Map.of("opt/app", appV2, "opt/.wh.tool", new byte[0]));
    byte[] image = dockerSave("test/app:1", "{}", base, top);
    write(dir.resolve("image.tar"), image);

    Scan scan = scan(dir.toFile(), Map.of(), dir.resolve("image.tar").toFile()).getScan();

    // The manifest as dockerSave writes it for this tag and two layers, rebuilt here so its digest
    // can be checked.
    String manifest = "[{\"Config\":\"c0ffee.json\",\"RepoTags\":[\"test/app:1\"],"
        + "\"Layers\":[\"layer0/layer.tar\",\"layer1/layer.tar\"]}]";
    // opt/tool appears nowhere, base's v1 opt/app is gone because the top layer shadows it, the
    // whiteout entry is not listed, and etc/hostname stays under layer0; the config and
    // repositories entries are absent.
    assertEquals(Map.of(
        "image.tar", sha1(image),
        "image.tar/layer1/layer.tar", sha1(top),
        "image.tar/layer1/layer.tar/opt/app", sha1(appV2),
        "image.tar/layer0/layer.tar", sha1(base),
        "image.tar/layer0/layer.tar/etc/hostname", sha1(text("base")),
        "image.tar/manifest.json", sha1(text(manifest))), sha1s(scan.getItems(), new TreeMap<>()));
    // The first item is the image itself, and its children are the top layer first, then the lower
    // layer, then the manifest.
    List<ScanItem> order = ((DirectoryScanItem) scan.getItems().get(0)).getItems();
    assertEquals(List.of("image.tar/layer1", "image.tar/layer0", "image.tar/manifest.json"),
        order.stream().map(ScanItem::getPath).collect(Collectors.toList()));
  }
}
