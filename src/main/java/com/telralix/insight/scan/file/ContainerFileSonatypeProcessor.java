/*
 * Scans a container image through the Standalone on-demand scanner and returns the report
 * serialised by CustomUtils. The target path is parsed into image, tag and remote registry, the
 * registry is reduced to its URL authority, and an optional storage path is passed along.
 * Configuration values are looked up first in the scan's own configuration properties and only
 * then through the base class lookup. Non-OS modules can be filtered out before serialising.
 */
package com.telralix.insight.scan.file;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.ScanOnDemandReportData;
import com.telralix.insight.scan.container.image.Standalone;
import com.telralix.insight.scan.container.image.vendor.originator.controller.RESTScanModule;

import de.schlichtherle.truezip.file.TFile;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class ContainerFileSonatypeProcessor extends AbstractContainerFileProcessor {

  static final String NEXUS_CONTAINER_IMAGE_SCAN_STORAGE_PATH = "NEXUS_CONTAINER_IMAGE_SCAN_STORAGE_PATH";
  public static final String CONTAINER_FILE_PREFIX = "sonatypeFirewallContainer:";

  public ContainerFileSonatypeProcessor(Logger log, ScanSession scanSession) {
    super(log, scanSession, CONTAINER_FILE_PREFIX);
  }

  @Override
  protected String doProcess(TFile file) {
    String scanTarget = file.getPath().replace('\\', '/');

    RegistryImageTagDto registryImageTagDto = getRegistryImageTag(scanTarget);

    // Image and tag are joined with a colon, e.g. image app and tag latest give app:latest.
    String imageReference = registryImageTagDto.image + ":" + registryImageTagDto.tag;
    // A null or malformed registry URL yields null here, which is what a target without a remote
    // registry passes on.
    String registry = extractRegistryDomain(registryImageTagDto.remoteRegistry);
    String storagePathValue = getValue(NEXUS_CONTAINER_IMAGE_SCAN_STORAGE_PATH);
    // An unset storage path is passed to the scanner as null.
    Path storagePath = storagePathValue != null ? Paths.get(getValue(NEXUS_CONTAINER_IMAGE_SCAN_STORAGE_PATH)) : null;

    ScanOnDemandReportData reportData = Standalone.scanOnDemand(registry, imageReference,
        imageRegistryUserName, imageRegistryUserPassword, storagePath); // Pass this to Sonatype's Scanner
    // A non-empty error message aborts with a RuntimeException carrying that message.
    if (StringUtils.isNotEmpty(reportData.getErrMsg())) {
      throw new RuntimeException(reportData.getErrMsg());
    }

    filterNonOsSources(reportData);

    try {
      return CustomUtils.writeValueAsString(reportData);
    } catch (JsonProcessingException e) {
      throw new RuntimeException("Error generating the response from the Sonatype scanner", e);
    }
  }

  @Override
  protected String getValue(String key) {
    // Each level of the scan configuration is null-checked, so a session without a scan or without
    // properties falls straight through to the base lookup.
    if (scanSession.getScan() != null &&
        scanSession.getScan().getConfiguration() != null &&
        scanSession.getScan().getConfiguration().getProperties() != null) {
      String result = scanSession.getScan().getConfiguration().getProperties().getProperty(key);
      // A property that is present wins over the base lookup even when its value is empty.
      if (result != null) {
        log.debug("{} found in provided configuration parameters.", key);
        return result;
      }
    }
    return super.getValue(key);
  }

  private String extractRegistryDomain(String registryUrl) {
    try {
      URL url = new URL(registryUrl);
      // Only the authority is kept, that is the host with optional port and any user info,
      // dropping scheme and path.
      return url.getAuthority();
    } catch (MalformedURLException e) {
      // new URL also throws MalformedURLException for a null argument, so a missing registry maps
      // to null as well.
      return null;
    }
  }

  void filterNonOsSources(ScanOnDemandReportData reportData) {
      // Returns without change when there is no report or its module list is null or empty.
      if (reportData == null || reportData.getReport() == null ||
              !CollectionUtils.isNotEmpty(reportData.getReport().getModules())) {
          return;
      }

      // Boolean.parseBoolean accepts true in any letter case; any other value, including null,
      // leaves the modules as they are.
      if(Boolean.parseBoolean(getValue("NEXUS_CONTAINER_INCLUDE_ONLY_OS_COMPONENTS"))) {
        List<RESTScanModule> filteredModules = reportData.getReport().getModules().stream()
                .filter(module -> !(NON_OS_SOURCES.contains(module.getSource().toLowerCase(Locale.ROOT))))
                .collect(Collectors.toList());
        reportData.getReport().setModules(filteredModules);
      }
  }

}
