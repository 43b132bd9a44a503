/*
 * Base for the container scan processors. process() loads the image registry user and password
 * into shared fields and then calls the subclass's doProcess, which relies on them. getValue
 * resolves each setting from the scan session first and from the host environment second.
 * getRegistryImageTag turns a prefixed scan target into a registry, image and tag, and the static
 * checks accept a path that starts with either known prefix.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public abstract class AbstractContainerFileProcessor {

    protected static final String NEXUS_CONTAINER_IMAGE_REGISTRY_USER = "NEXUS_CONTAINER_IMAGE_REGISTRY_USER";
    protected static final String NEXUS_CONTAINER_IMAGE_REGISTRY_PASSWORD = "NEXUS_CONTAINER_IMAGE_REGISTRY_PASSWORD";
    protected static final String NEXUS_CONTAINER_INCLUDE_ONLY_OS_COMPONENTS = "NEXUS_CONTAINER_INCLUDE_ONLY_OS_COMPONENTS";

    /**
     * These source names are lowercase; callers lowercase a module's source before matching, so
     * entries must stay lowercase to match.
     */
    protected static final List<String> NON_OS_SOURCES = Arrays.asList(
            ".net",
            "golang",
            "maven",
            "npm",
            "php",
            "pip",
            "ruby",
            "jar",
            "python"
    );

    protected final Logger log;
    protected final ScanSession scanSession;
    protected final String containerFilePrefix;

    /**
     * These are overwritten at the start of every process() call, so calling doProcess without
     * process() leaves them at earlier values or null.
     */
    protected String imageRegistryUserName;
    protected String imageRegistryUserPassword;

    protected AbstractContainerFileProcessor(Logger log, ScanSession scanSession, String containerFilePrefix) {
        this.log = log;
        this.scanSession = scanSession;
        this.containerFilePrefix = containerFilePrefix;
    }


    protected abstract String doProcess(TFile file);

    public String process(TFile file) {
        imageRegistryUserName = getValue(NEXUS_CONTAINER_IMAGE_REGISTRY_USER);
        imageRegistryUserPassword = getValue(NEXUS_CONTAINER_IMAGE_REGISTRY_PASSWORD);

        return doProcess(file);
    }

    public static boolean isContainerFile(File file) {
        String filePath = file.getPath();
        return isContainerPath(filePath);
    }

    public static boolean isContainerPath(String path) {
        return StringUtils.startsWithAny(path, "container:", "sonatypeFirewallContainer:");
    }

    protected String getValue(String key) {
        // A session value wins even when the host defines the same key. A key found in neither
        // yields null, which callers treat as unset.
        if (scanSession.getEnvVar(key) != null) {
            log.info("{} found in provided environmental variables.", key);
            return scanSession.getEnvVar(key);
        }
        if (System.getenv(key) != null) {
            log.info("{} found in host machine environmental variables.", key);
            return System.getenv(key);
        } else {
            log.info("{} missing.", key);
            return null;
        }
    }

    protected RegistryImageTagDto getRegistryImageTag(String scanTarget) {
        log.info("Extracting registry, image and tag from: {}", scanTarget);
        // Every occurrence of the prefix is removed, then one leading slash, so
        // "container:/nginx:1.25" becomes "nginx:1.25".
        scanTarget = scanTarget.replace(containerFilePrefix, "");
        scanTarget = scanTarget.startsWith("/") ? scanTarget.substring(1) : scanTarget;

        RegistryImageTagDto registryImageTagDto = new RegistryImageTagDto();
        if (!scanTarget.contains("/")) {
            String[] parts = scanTarget.split(":");
            registryImageTagDto.image = parts[0];
            registryImageTagDto.tag = parts.length > 1 ? parts[1] : "latest";
        } else {
            // A colon counts as a tag separator only when it comes after the last slash. So
            // "host:5000/app" keeps the port in the image and gets the tag "latest".
            if (scanTarget.lastIndexOf(":") > scanTarget.lastIndexOf("/")) {
                registryImageTagDto.image = scanTarget.substring(0, scanTarget.lastIndexOf(":"));
                registryImageTagDto.tag = scanTarget.substring(scanTarget.lastIndexOf(":") + 1);
            } else {
                registryImageTagDto.image = scanTarget;
                registryImageTagDto.tag = "latest";
            }
        }

        // Only a protocol-prefixed image carries a remote registry; otherwise remoteRegistry stays
        // null and the image is treated as local.
        if (registryImageTagDto.image.startsWith("http:")) {
            extractRegistryAndImage(registryImageTagDto, "http");
        } else if (registryImageTagDto.image.startsWith("https:")) {
            extractRegistryAndImage(registryImageTagDto, "https");
        }
        log.info("Extracted registry:{}, image:{}, tag:{}", registryImageTagDto.remoteRegistry, registryImageTagDto.image, registryImageTagDto.tag);

        return registryImageTagDto;
    }
    // splits a protocol-prefixed image into the registry URL and the image path
    private void extractRegistryAndImage(RegistryImageTagDto registryImageTagDto,  String protocol) {
        String s = registryImageTagDto.image.replace(protocol + "://", "");
        s = s.replace(protocol + ":/", "");
        int idx = s.indexOf("/");
        registryImageTagDto.remoteRegistry = protocol + "://" + s.substring(0, idx);
        registryImageTagDto.image = s.substring(idx + 1);
    }

    public static class RegistryImageTagDto {
        String remoteRegistry;
        String image;
        String tag;
    }

}
