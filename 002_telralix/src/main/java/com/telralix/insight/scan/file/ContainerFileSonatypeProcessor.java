/*
 * Scans a container image through Standalone.scanOnDemand for a target prefixed with
 * "sonatypeFirewallContainer:" and returns the report as JSON built by CustomUtils. doProcess
 * parses the target with the inherited getRegistryImageTag and reduces any remote registry URL to
 * its host name. It then passes along the image registry credentials that process() loaded just
 * before. A report with an error message becomes a RuntimeException; otherwise non-OS modules may
 * be removed before serialization.
 */
package com.telralix.insight.scan.file;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.ScanOnDemandReportData;
import com.telralix.insight.scan.container.image.Standalone;
import com.telralix.insight.scan.container.image.vendor.neuvector.controller.RESTScanModule;

import de.schlichtherle.truezip.file.TFile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class ContainerFileSonatypeProcessor extends AbstractContainerFileProcessor {

    public static final String CONTAINER_FILE_PREFIX = "sonatypeFirewallContainer:";

    public ContainerFileSonatypeProcessor(Logger log, ScanSession scanSession) {
        super(log, scanSession, CONTAINER_FILE_PREFIX);
    }


    @Override
    protected String doProcess(TFile file) {
        String scanTarget = file.getPath().replace('\\', '/');
        RegistryImageTagDto registryImageTagDto = getRegistryImageTag(scanTarget);
        // The tag is joined back onto the image, so image "team/app" and tag "2" give
        // "team/app:2". getRegistryImageTag sets a tag in every branch, falling back to "latest",
        // so the tag is never null here.
        String imageReference  = registryImageTagDto.image + ':' + registryImageTagDto.tag;
        String registry = extractRegistryDomain(registryImageTagDto.remoteRegistry);
        ScanOnDemandReportData scanOnDemandReportData = Standalone.scanOnDemand(registry, imageReference, imageRegistryUserName, imageRegistryUserPassword);
        if (StringUtils.isNotEmpty(scanOnDemandReportData.getErrMsg())) {
            throw new RuntimeException(scanOnDemandReportData.getErrMsg());
        }
        filterNonOsSources(scanOnDemandReportData);
        try {
            return CustomUtils.writeValueAsString(scanOnDemandReportData);
        } catch (JsonProcessingException e) {
            throw new RuntimeException("Error generating the response from the Sonatype scanner", e);
        }
    }

    private String extractRegistryDomain(String registryUrl) {
        try {
            URL url = new URL(registryUrl);
            return url.getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    void filterNonOsSources(ScanOnDemandReportData scanOnDemandReportData) {
        if (scanOnDemandReportData == null) {
            return;
        }
        if (scanOnDemandReportData.getReport() == null) {
            return;
        }
        if (CollectionUtils.isEmpty(scanOnDemandReportData.getReport().getModules())) {
            return;
        }

        // Boolean.parseBoolean accepts "true" in any letter case. Sources are matched after
        // lowercasing with Locale.ROOT, and the filtered copy replaces the module list.
        if (!Boolean.parseBoolean(getValue(NEXUS_CONTAINER_INCLUDE_ONLY_OS_COMPONENTS))) {
            return;
        }

        List<RESTScanModule> modules = scanOnDemandReportData.getReport().getModules();
        modules = modules.stream().filter(m -> !NON_OS_SOURCES.contains(m.getSource().toLowerCase(Locale.ROOT))).collect(Collectors.toList());
        scanOnDemandReportData.getReport().setModules(modules);
    }
}
