/*
 * Scans a container image with the NeuVector scanner library and returns the report as
 * pretty-printed JSON. doProcess resolves scanner and runtime settings through getValue, falling
 * back to a default only when a value is null, and stores them in instance fields that the scan
 * helpers then read, so doProcess has to run before them. The target path is parsed into image,
 * tag and an optional remote registry: a registry scan runs when a remote registry is present,
 * otherwise the image is scanned locally. Either path throws when the report carries an error
 * message, and can drop non-OS modules before serialising.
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
	 * Configuration keys resolved through getValue; the mount path key is only checked so that a
	 * deprecation warning can be logged.
	 */
	public static final String NEXUS_CONTAINER_SCANNING_SCANNER_IMAGE = "NEXUS_CONTAINER_SCANNING_SCANNER_IMAGE";
	public static final String NEXUS_CONTAINER_SCANNING_REGISTRY_URL = "NEXUS_CONTAINER_SCANNING_REGISTRY_URL";
	public static final String NEXUS_CONTAINER_SCANNING_REGISTRY_USER = "NEXUS_CONTAINER_SCANNING_REGISTRY_USER";
	public static final String NEXUS_CONTAINER_SCANNING_REGISTRY_PASSWORD = "NEXUS_CONTAINER_SCANNING_REGISTRY_PASSWORD";
	public static final String NEXUS_CONTAINER_SCANNING_MOUNT_PATH = "NEXUS_CONTAINER_SCANNING_MOUNT_PATH";
	public static final String NEXUS_CONTAINER_SCANNING_RUNTIME = "NEXUS_CONTAINER_SCANNING_RUNTIME";
	public static final String NEXUS_CONTAINER_SOCKET_MAPPING = "NEXUS_CONTAINER_SOCKET_MAPPING";
	
	public static final String DEFAULT_SCANNER_IMAGE = "scanner:latest";
	public static final String DEFAULT_REGISTRY_URL = "https://registry.hub.docker.com/neuvector";
	public static final String DEFAULT_RUNTIME = "docker";
	public static final String DEFAULT_SOCKET_MAPPING = "/var/run/docker.sock:/var/run/docker.sock";
	/**
	 * Overwritten on every doProcess call and read afterwards by both scan helpers when they build
	 * the NVScanner.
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
		// Only null selects the default; an empty string is kept as given.
		nvScannerImage = (scannerImage == null) ? DEFAULT_SCANNER_IMAGE : scannerImage;
		nvRegistryURL = (registryUrl == null) ? DEFAULT_REGISTRY_URL : registryUrl;
		nvRegistryUser = getValue(NEXUS_CONTAINER_SCANNING_REGISTRY_USER);
		nvRegistryPassword = getValue(NEXUS_CONTAINER_SCANNING_REGISTRY_PASSWORD);
		String runtime = getValue(NEXUS_CONTAINER_SCANNING_RUNTIME);
		String socketMapping = getValue(NEXUS_CONTAINER_SOCKET_MAPPING);
		this.runtime = (runtime == null) ? DEFAULT_RUNTIME : runtime;
		this.socketMapping = (socketMapping == null) ? DEFAULT_SOCKET_MAPPING : socketMapping;
		
		log.info("Using runtime: {}", this.runtime);
		log.info("Using socketMapping: {}", this.socketMapping);
		
		// The deprecated key is looked for both in the session's environment variables and in the
		// process environment, and apart from the warning it is ignored.
		if (scanSession.getEnvVar(NEXUS_CONTAINER_SCANNING_MOUNT_PATH) != null ||
		    System.getenv(NEXUS_CONTAINER_SCANNING_MOUNT_PATH) != null) {
		  log.warn("NEXUS_CONTAINER_SCANNING_MOUNT_PATH is deprecated and should not be provided.");
		}
		
		return getNeuVectorContainerScanReport(file);		
	}
	
	private String getNeuVectorContainerScanReport(final TFile file) {
		// Backslashes become forward slashes so the target splits the same way whatever separator
		// the path uses.
		String scanTarget = file.getPath().replace('\\', '/');
		RegistryImageTagDto registryImageTagDto = getRegistryImageTag(scanTarget);

		String image = registryImageTagDto.image;
		String tag = registryImageTagDto.tag;
		String remoteRegistry = registryImageTagDto.remoteRegistry;

		// A non-null remote registry in the parsed target selects a registry scan; null means the
		// image is scanned from the local runtime.
		if (remoteRegistry != null) {
			log.info("Invoking remote registry scanning for: {}", file.getPath());
			return getNeuVectorContainerScanReportFromRegistry(image, tag, remoteRegistry);
		}

		log.info("Invoking local scan for: {}", file.getPath());
		return getNeuVectorContainerScanReportFromLocal(image, tag);
	}

	private String getNeuVectorContainerScanReportFromLocal(String imageName, String imageTag) {

		Image image = new Image(imageName, imageTag);
		
		NVScanner scanner = new NVScanner(this.nvScannerImage, this.nvRegistryURL, this.nvRegistryUser,
				this.nvRegistryPassword, this.log, runtime, socketMapping);

		// A non-empty error message is turned into a RuntimeException, so callers never receive a
		// failed report as JSON.
		ScanRepoReportData scanReportData = Scanner.scanLocalImage(image, scanner, "");
		if (StringUtils.isNotEmpty(scanReportData.getError_message())) {
			throw new RuntimeException(scanReportData.getError_message());
		}

		filterNonOsSources(scanReportData);
		return new GsonBuilder().setPrettyPrinting().create().toJson(scanReportData);
	}

	private String getNeuVectorContainerScanReportFromRegistry(String repository, String repositoryTag, String registryURL) {

		// Access to the image's registry uses the inherited imageRegistryUserName and
		// imageRegistryUserPassword, while the NVScanner below gets the separate nvRegistry
		// credentials.
		Registry registry = new Registry(registryURL, imageRegistryUserName, imageRegistryUserPassword, repository, repositoryTag);
		
		NVScanner scanner = new NVScanner(this.nvScannerImage, this.nvRegistryURL, this.nvRegistryUser,
				this.nvRegistryPassword, this.log, runtime, socketMapping);

		ScanRepoReportData scanReportData = Scanner.scanRegistry(registry, scanner, "", true);
		if (StringUtils.isNotEmpty(scanReportData.getError_message())) {
			throw new RuntimeException(scanReportData.getError_message());
		}

		filterNonOsSources(scanReportData);
		return new GsonBuilder().setPrettyPrinting().create().toJson(scanReportData);
	}

	void filterNonOsSources(ScanRepoReportData scanReportData) {
		// Filtering runs only when NEXUS_CONTAINER_INCLUDE_ONLY_OS_COMPONENTS is exactly the
		// string true; TRUE or a missing value leave the report untouched.
		if (!"true".equals(getValue("NEXUS_CONTAINER_INCLUDE_ONLY_OS_COMPONENTS"))) {
			return;
		}

		// Any null level of the report returns without change.
		if (scanReportData == null) {
			return;
		}

		if (scanReportData.getReport() == null) {
			return;
		}

		if (scanReportData.getReport().getModules() == null) {
			return;
		}

		// Modules whose source, lowercased with Locale.ROOT, appears in the inherited
		// NON_OS_SOURCES collection are dropped, and the shorter array replaces the original in
		// the report.
		scanReportData.getReport().setModules(Arrays.stream(scanReportData.getReport().getModules())
				.filter(scanModule -> !NON_OS_SOURCES.contains(scanModule.getSource().toLowerCase(Locale.ROOT)))
				.toArray(ScanModule[]::new));
	}
}
