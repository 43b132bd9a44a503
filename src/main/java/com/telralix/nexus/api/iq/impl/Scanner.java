/*
 * Builds one Scan from the settings and walks every target with a single visitor that shares one
 * session and config. It adds one item per target in input order, logs the visitor's error total,
 * and writes the whole scan as XML to a temp file returned with it.
 */
package com.telralix.nexus.api.iq.impl;

import com.telralix.insight.scan.file.Config;
import com.telralix.insight.scan.file.FileVisitor;
import com.telralix.insight.scan.file.ScanSession;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.io.XStreamFactory;
import com.telralix.insight.scan.module.model.Module;
import com.telralix.nexus.api.iq.scan.ScanResult;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Scans targets (folders, files, archives, Gradle build files and container images) into a scan,
 * one item per target, and writes the scan to a new scan file.
 */
public class Scanner
{
  private final Logger log;

  Scanner(final Logger log) {
    this.log = log;
  }

  /**
   * @param config     the scan settings (see {@link Config}); the container processors look theirs
   *                   up here first
   * @param baseDir    item paths are relative to it
   * @param instanceId not used by the file scan
   * @param env        settings of the container processors, looked up before the host's environment
   * @param modules    not used by the file scan
   * @param features   not used by the file scan
   * @throws IOException when a target that is not a container is missing, or the scan file cannot
   *                     be written; errors in single items only mark them
   */
  public ScanResult scan(final Properties config, final List<File> targets, final Optional<File> baseDir,
                         final Optional<String> instanceId, final Map<String, String> env,
                         final List<Module> modules, final Set<String> features) throws IOException
  {
    final Scan scan = new Scan(new ScanConfiguration(config));
    // An absent base directory is passed on as null.
    final FileVisitor visitor = new FileVisitor(log, new ScanSession(scan, env), new Config(scan.getConfiguration()),
        baseDir.orElse(null));
    for (File target : targets) {
      log.info("Scanning {}", target);
      scan.getItems().add(visitor.visit(target));
    }
    // The error count covers all targets, since the same visitor is reused for each one.
    log.info("Scanned {} targets with {} errors", targets.size(), visitor.getStats().errorCount.get());

    // Creates a fresh scan*.xml in the default temp directory. Nothing here deletes it, so whoever
    // holds the result owns the file.
    final File scanFile = File.createTempFile("scan", ".xml");
    // The writer closes before the result is built, so the file is complete when it is returned.
    try (Writer writer = Files.newBufferedWriter(scanFile.toPath(), StandardCharsets.UTF_8)) {
      XStreamFactory.newInstance().toXML(scan, writer);
    }
    return new ScanResult(scan, scanFile);
  }
}
