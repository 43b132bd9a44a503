/*
 * Runs a one-off scan of a registry image and packages the outcome as ScanOnDemandReportData.
 * scanOnDemand creates a CveSearch and runs its scan. It copies the ScanResult into REST report
 * objects through buildScanRepoReport and its two list converters, and turns any exception into an
 * error-only result. Once the searcher has been created, the downloaded image directory is deleted
 * whatever the outcome.
 */
package com.telralix.insight.scan.container.image;

import com.telralix.insight.scan.container.image.cvetools.CveSearch;
import com.telralix.insight.scan.container.image.vendor.originator.controller.RESTScanLayer;
import com.telralix.insight.scan.container.image.vendor.originator.controller.RESTScanModule;
import com.telralix.insight.scan.container.image.vendor.originator.controller.RESTScanRepoReport;
import com.telralix.insight.scan.container.image.vendor.originator.controller.RESTScanSetIdPerm;
import com.telralix.insight.scan.container.image.vendor.originator.controller.RESTScanSignatureInfo;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.ScanUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Standalone
{
  private static final Logger log = LoggerFactory.getLogger(Standalone.class);

  private Standalone() { // Hiding the default constructor
  }

  /**
   * Exceptions are not propagated: failures come back as data with a null report and an error
   * text.
   */
  public static ScanOnDemandReportData scanOnDemand(final String registry,
                                                    final String imageReferenceName,
                                                    final String registryUsername,
                                                    final String registryPassword,
                                                    final Path storageDirectory)
  {
    File imageDirectory = null;
    try {
      final CveSearch cveSearch = getCveSearch(registry, imageReferenceName, registryUsername, registryPassword, storageDirectory);
      // The directory is captured before scanning so the finally block can remove it even when
      // scanImage throws; if constructing the searcher fails, it stays null and nothing is
      // deleted.
      imageDirectory = cveSearch.getImageDirectory().toFile();
      final ScanResult result = cveSearch.scanImage();
      final RESTScanRepoReport restScanRepoReport = buildScanRepoReport(result);
      // A successful scan is passed on as a null code rather than SCAN_ERR_NONE, while any other
      // code is kept as it is.
      final ScanResult.ScanErrorCode errorCode = result.getError() == ScanResult.ScanErrorCode.SCAN_ERR_NONE ? null : result.getError();
      return new ScanOnDemandReportData(ScanUtils.scanErrorToStr(errorCode), restScanRepoReport);
    } catch (Exception e) {
      log.error("Error scanning container image", e);
      // A scan exception is reported through the text of its error code; any other exception
      // contributes its own message, which may be null.
      final String errorMessage = e instanceof ContainerImageScanException ? ScanUtils.scanErrorToStr(((ContainerImageScanException) e).getErrorCode()) : e.getMessage();
      return new ScanOnDemandReportData(errorMessage, null);
    } finally {
      if (imageDirectory != null) {
        FileUtils.deleteQuietly(imageDirectory);
      }
    }
  }

  /**
   * Construction can throw ContainerImageScanException, which scanOnDemand converts to error text
   * like any other scan failure.
   */
  static CveSearch getCveSearch(final String registry,
                                final String imageReferenceName,
                                final String registryUsername,
                                final String registryPassword,
                                final Path storageDirectory) throws ContainerImageScanException {
    return new CveSearch(registry, imageReferenceName, registryUsername, registryPassword, storageDirectory);
  }

  /**
   * Copies metadata field by field into a new report; nested values are rebuilt as REST types, and
   * optional parts are set only when the scan supplied them.
   */
  private static RESTScanRepoReport buildScanRepoReport(final ScanResult scanResult) {
    final RESTScanRepoReport restScanRepoReport = new RESTScanRepoReport();
    restScanRepoReport.setImageId(scanResult.getImageID());
    restScanRepoReport.setAuthor(scanResult.getAuthor());
    restScanRepoReport.setCreatedAt(scanResult.getCreated());
    restScanRepoReport.setDigest(scanResult.getDigest());
    restScanRepoReport.setCvedbCreateTime(scanResult.getCveDBCreateTime());
    restScanRepoReport.setRegistry(scanResult.getRegistry());
    restScanRepoReport.setRepository(scanResult.getRepository());
    restScanRepoReport.setTag(scanResult.getTag());
    restScanRepoReport.setSize(scanResult.getSize());
    restScanRepoReport.setEnvs(scanResult.getEnvs());
    restScanRepoReport.setLabels(scanResult.getLabels());
    restScanRepoReport.setCmds(scanResult.getCmds());
    // Signature info is set only when present, so otherwise the report keeps its default value.
    if (scanResult.getSignatureInfo() != null) {
      restScanRepoReport.setSignatureInfo(new RESTScanSignatureInfo(scanResult.getSignatureInfo().getVerifiers(), scanResult.getSignatureInfo().getVerificationTimestamp()));
    }
    // Each set-id entry becomes a new REST object carrying its type, evidence and file.
    if (scanResult.getSetIdPerms() != null) {
      restScanRepoReport.setSetIds(scanResult.getSetIdPerms().stream()
          .map(id -> {
            final RESTScanSetIdPerm restScanSetIdPerm = new RESTScanSetIdPerm();
            restScanSetIdPerm.setType(id.getType());
            restScanSetIdPerm.setEvidence(id.getEvidence());
            restScanSetIdPerm.setFile(id.getFile());
            return restScanSetIdPerm;
          })
          .collect(Collectors.toList()));
    }
    // A missing vulnerability list in the result becomes an empty list in the report.
    if (scanResult.getVuls() == null) {
      restScanRepoReport.setVuls(new ArrayList<>());
    }
    restScanRepoReport.setModules(convertToRESTScanModules(scanResult.getModules()));
    restScanRepoReport.setLayers(convertToRESTScanLayers(scanResult.getLayers()));
    return restScanRepoReport;
  }

  /**
   * Returns null for a null list, unlike the vulnerability handling above; otherwise it returns
   * one REST module per scan module, in the same order.
   */
  private static List<RESTScanModule> convertToRESTScanModules(final List<ScanResult.ScanModule> scanModuleList) {
    if (scanModuleList == null) {
      return null;
    }
    return scanModuleList.stream()
        .map(scanModule -> {
          final RESTScanModule restScanModule = new RESTScanModule();
          restScanModule.setName(scanModule.getName());
          restScanModule.setFile(scanModule.getFile());
          restScanModule.setVersion(scanModule.getVersion());
          restScanModule.setSource(scanModule.getSource());
          restScanModule.setCpes(scanModule.getCpes());
          return restScanModule;
        }).collect(Collectors.toList());
  }

  /**
   * Same mapping rule as for modules: null stays null, and each layer keeps only its digest,
   * commands and size.
   */
  private static List<RESTScanLayer> convertToRESTScanLayers(final List<ScanResult.ScanLayerResult> layerResultList) {
    if (layerResultList == null) {
      return null;
    }
    return layerResultList.stream()
        .map(layerResult -> {
          final RESTScanLayer restScanLayer = new RESTScanLayer();
          restScanLayer.setDigest(layerResult.getDigest());
          restScanLayer.setCmds(layerResult.getCmds());
          restScanLayer.setSize(layerResult.getSize());
          return restScanLayer;
        })
        .collect(Collectors.toList());
  }
}
