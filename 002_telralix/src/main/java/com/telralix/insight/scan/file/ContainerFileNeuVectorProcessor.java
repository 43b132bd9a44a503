/*
 * Runs a NeuVector container image scan for a scan target prefixed with "container:" and returns
 * the report as pretty-printed JSON. doProcess first resolves the scanner, registry, runtime and
 * socket settings through getValue, falling back to the class defaults, and stores them in fields.
 * Only then does it choose between a registry scan and a local-image scan, and both read those
 * fields to build the NVScanner. Each scan path rejects a report that carries an error message,
 * may drop non-OS modules, and then serializes the report.
 */
package com.telralix.insight.scan.file;

import com.google.gson.GsonBuilder;
import com.neuvector.Scanner;
import com.neuvector.model.Image;
import com.neuvector.model.NVScanner;
import com.neuvector.model.Registry;
import com.neuvector.model.ScanModule;
import com.neuvector.model.ScanRepoReportData;

import de.schlichtherle.truezip.file.TFile;

import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class ContainerFileNeuVectorProcessor extends AbstractContainerFileProcessor {

    public static final String CONTAINER_FILE_PREFIX = "container:";

    /**
     * Keys are looked up through getValue, so a value from the scan session wins over one from the
     * host environment.
     */
    public static final String NEXUS_CONTAINER_SCANNING_SCANNER_IMAGE = "NEXUS_CONTAINER_SCANNING_SCANNER_IMAGE";
    public static final String NEXUS_CONTAINER_SCANNING_REGISTRY_URL = "NEXUS_CONTAINER_SCANNING_REGISTRY_URL";
    public static final String NEXUS_CONTAINER_SCANNING_REGISTRY_USER = "NEXUS_CONTAINER_SCANNING_REGISTRY_USER";
    public static final String NEXUS_CONTAINER_SCANNING_REGISTRY_PASSWORD = "NEXUS_CONTAINER_SCANNING_REGISTRY_PASSWORD";
    public static final String NEXUS_CONTAINER_SCANNING_MOUNT_PATH = "NEXUS_CONTAINER_SCANNING_MOUNT_PATH";
    public static final String NEXUS_CONTAINER_SCANNING_RUNTIME = "NEXUS_CONTAINER_SCANNING_RUNTIME";
    public static final String NEXUS_CONTAINER_SOCKET_MAPPING = "NEXUS_CONTAINER_SOCKET_MAPPING";

    /**
     * doProcess applies these fallbacks only when the matching key resolves to null; an empty
     * string is not null and is passed through as is.
     */
    public static final String DEFAULT_SCANNER_IMAGE = "scanner:latest";
    public static final String DEFAULT_REGISTRY_URL = "https://registry.hub.docker.com/neuvector";
    public static final String DEFAULT_RUNTIME = "docker";
    public static final String DEFAULT_SOCKET_MAPPING = "/var/run/docker.sock:/var/run/docker.sock";

    /**
     * Every doProcess call sets these again, and both scan methods read them, so they hold usable
     * values only after doProcess has run.
     */
    private String nvScannerImage;
    private String nvRegistryURL;
    private String nvRegistryUser;
    private String nvRegistryPassword;
    private String runtime;
    private String socketMapping;

    public ContainerFileNeuVectorProcessor(Logger log, ScanSession scanSession) {
        super(log, scanSession, CONTAINER_FILE_PREFIX);
    }


    @Override
    protected String doProcess(TFile file) {
        String scannerImage = getValue(NEXUS_CONTAINER_SCANNING_SCANNER_IMAGE);
        String registryUrl = getValue(NEXUS_CONTAINER_SCANNING_REGISTRY_URL);

        nvScannerImage = scannerImage != null ? scannerImage : DEFAULT_SCANNER_IMAGE;
        nvRegistryURL = registryUrl != null ? registryUrl : DEFAULT_REGISTRY_URL;
        // The scanner registry credentials have no default, so they stay null when unset.
        nvRegistryUser = getValue(NEXUS_CONTAINER_SCANNING_REGISTRY_USER);
        nvRegistryPassword = getValue(NEXUS_CONTAINER_SCANNING_REGISTRY_PASSWORD);

        String runtime = getValue(NEXUS_CONTAINER_SCANNING_RUNTIME);
        String socketMapping = getValue(NEXUS_CONTAINER_SOCKET_MAPPING);
        this.runtime = runtime != null ? runtime : DEFAULT_RUNTIME;
        this.socketMapping = socketMapping != null ? socketMapping : DEFAULT_SOCKET_MAPPING;
        log.info("Using runtime: {}", this.runtime);
        log.info("Using socketMapping: {}", this.socketMapping);

        // The mount path is not used anywhere; it is only looked up, in both sources, so that a
        // warning can be logged.
        if (scanSession.getEnvVar(NEXUS_CONTAINER_SCANNING_MOUNT_PATH) != null || System.getenv(NEXUS_CONTAINER_SCANNING_MOUNT_PATH) != null) {
            log.warn("NEXUS_CONTAINER_SCANNING_MOUNT_PATH is deprecated and should not be provided.");
        }

        return getNeuVectorContainerScanReport(file);
    }

    private String getNeuVectorContainerScanReport(TFile file) {
        // Backslashes become forward slashes so that Windows-style paths parse the same way in
        // getRegistryImageTag.
        String scanTarget = file.getPath().replace('\\', '/');
        RegistryImageTagDto registryImageTagDto = getRegistryImageTag(scanTarget);
        String image  = registryImageTagDto.image;
        String tag = registryImageTagDto.tag;
        String remoteRegistry = registryImageTagDto.remoteRegistry;

        // A remote registry is set only when the image part began with http: or https:. For
        // example, "container:https:/host/team/app:2" goes to the registry scan with image
        // "team/app" and tag "2", while "container:nginx" scans the local image nginx:latest.
        if (remoteRegistry != null) {
            log.info("Invoking remote registry scanning for: {}", file.getPath());
            return getNeuVectorContainerScanReportFromRegistry(image, tag, remoteRegistry);
        } else {
            log.info("Invoking local scan for: {}", file.getPath());
            return getNeuVectorContainerScanReportFromLocal(image, tag);
        }
    }

    private String getNeuVectorContainerScanReportFromLocal(String imageName, String imageTag) {
        Image image = new Image(imageName, imageTag);
        NVScanner scanner = new NVScanner(nvScannerImage, nvRegistryURL, nvRegistryUser, nvRegistryPassword, log, runtime, socketMapping);
        // The scanner reports failure inside the report data rather than by throwing, so a
        // non-empty error message is turned into a RuntimeException here.
        ScanRepoReportData scanReportData = Scanner.scanLocalImage(image, scanner, "");
        if (StringUtils.isNotEmpty(scanReportData.getError_message())) {
            throw new RuntimeException(scanReportData.getError_message());
        }
        filterNonOsSources(scanReportData);
        return new GsonBuilder().setPrettyPrinting().create().toJson(scanReportData);
    }

    private String getNeuVectorContainerScanReportFromRegistry(String repository, String repositoryTag, String registryURL) {
        // These image registry credentials come from process() and go to the Registry; the
        // NeuVector scanner credentials go only to NVScanner.
        String regUser = imageRegistryUserName;
        String regPassword = imageRegistryUserPassword;
        Registry registry = new Registry(registryURL, regUser, regPassword, repository, repositoryTag);
        NVScanner scanner = new NVScanner(nvScannerImage, nvRegistryURL, nvRegistryUser, nvRegistryPassword, log, runtime, socketMapping);
        ScanRepoReportData scanReportData = Scanner.scanRegistry(registry, scanner, "", true);
        if (StringUtils.isNotEmpty(scanReportData.getError_message())) {
            throw new RuntimeException(scanReportData.getError_message());
        }
        filterNonOsSources(scanReportData);
        return new GsonBuilder().setPrettyPrinting().create().toJson(scanReportData);
    }

    /**
     * Filtering is enabled only by the exact lowercase string "true", so any other value,
     * including "TRUE", leaves the report unchanged. A null report, inner report or module array
     * also returns early. Otherwise a module is dropped when its source, lowercased with
     * Locale.ROOT, is in NON_OS_SOURCES, so "Maven" and "maven" are both removed and sources not
     * in that list stay.
     */
    void filterNonOsSources(ScanRepoReportData scanReportData) {
        if (!"true".equals(getValue(NEXUS_CONTAINER_INCLUDE_ONLY_OS_COMPONENTS))) {
            return;
        }
        if (scanReportData == null) {
            return;
        }
        if (scanReportData.getReport() == null) {
            return;
        }
        if (scanReportData.getReport().getModules() == null) {
            return;
        }

        //filter out sources if NEXUS_CONTAINER_INCLUDE_ONLY_OS_COMPONENTS is set to true
        scanReportData.getReport().setModules(Arrays.stream(scanReportData.getReport().getModules())
                .filter(scanModule -> !NON_OS_SOURCES.contains(scanModule.getSource().toLowerCase(Locale.ROOT)))
                .toArray(ScanModule[]::new));

    }
}
