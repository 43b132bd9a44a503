/*
 * Resolves an image reference in a registry to an ImageInfo holding its id, manifest digest,
 * config metadata and layer list. getImageInfo pulls the manifest. For a Docker manifest list or
 * an OCI index it sorts the entries with ManifestComparatorByOSAndArch and pulls the first entry
 * that has a digest, which must be a V2.2 or an OCI manifest respectively. A plain V2.2 manifest
 * is used directly, and anything else is rejected as unsupported. processImageInfo then calls
 * buildV2ImageInfo, which reads the config blob through Manifest.imageConfigSpecV1 and fills
 * layers through copyV2Layers, and afterwards normalizes the id and commands.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import com.google.cloud.tools.jib.api.DescriptorDigest;
import com.google.cloud.tools.jib.api.ImageReference;
import com.google.cloud.tools.jib.api.RegistryException;
import com.google.cloud.tools.jib.image.json.BuildableManifestTemplate;
import com.google.cloud.tools.jib.image.json.ManifestTemplate;
import com.google.cloud.tools.jib.image.json.OciIndexTemplate;
import com.google.cloud.tools.jib.image.json.OciManifestTemplate;
import com.google.cloud.tools.jib.image.json.V21ManifestTemplate;
import com.google.cloud.tools.jib.image.json.V22ManifestListTemplate;
import com.google.cloud.tools.jib.image.json.V22ManifestTemplate;
import com.google.cloud.tools.jib.registry.ManifestAndDigest;
import com.google.cloud.tools.jib.registry.RegistryClient;
import com.telralix.insight.scan.container.image.ContainerImageScanException;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.registry.Manifest;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.registry.ManifestInfo;

import java.io.IOException;
import java.security.DigestException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Registry {
    private static final Logger log = LoggerFactory.getLogger(Registry.class);

    public static ImageInfo getImageInfo(ImageReference imageReference, RegistryClient registryClient) throws ContainerImageScanException {
        ManifestTemplate manifestTemplate;
        try {
            BuildableManifestTemplate subManifestTemplate;
            DescriptorDigest manifestDigest;
            // The reference is pulled by its digest, else by its tag, else as "latest".
            ManifestAndDigest<ManifestTemplate> manifestAndDigest = registryClient.pullManifest(imageReference.getDigest().orElse(imageReference.getTag().orElse("latest")));
            manifestTemplate = manifestAndDigest.getManifest();
            // A Docker manifest list is not an image itself, so one platform entry is picked and
            // its manifest is pulled by digest in a second request.
            if (manifestTemplate instanceof V22ManifestListTemplate) {
                log.debug("manifest request result is manifest list, name: {}, tag: {}", imageReference.getRepository(), imageReference.getTag());
                V22ManifestListTemplate manifestList = (V22ManifestListTemplate) manifestTemplate;
                List<V22ManifestListTemplate.ManifestDescriptorTemplate> manifests = manifestList.getManifests();
                // Sorts the list held by the manifest in place, so the entry picked below is the
                // first with a non-null digest in comparator order; an empty list, or one where no
                // entry has a digest, ends in SCAN_ERR_IMAGE_NOT_FOUND.
                manifests.sort(new ManifestComparatorByOSAndArch());
                V22ManifestListTemplate.ManifestDescriptorTemplate manifest = manifests.stream()
                        .filter(item -> item.getDigest() != null)
                        .findFirst()
                        .orElseThrow(() -> new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND));
                // fromDigest throws DigestException for a malformed digest string, which the catch
                // at the end of this method maps to SCAN_ERR_IMAGE_NOT_FOUND.
                manifestDigest = DescriptorDigest.fromDigest(Objects.requireNonNull(manifest.getDigest()));

                // V2.1 manifest is not supported, so only V2 manifest is supported
                ManifestTemplate subManifest = registryClient.pullManifest(manifestDigest.toString()).getManifest();
                if (subManifest instanceof V22ManifestTemplate) {
                    subManifestTemplate = (V22ManifestTemplate) subManifest;
                } else {
                    log.error("Unsupported manifest type: {}", manifestTemplate.getManifestMediaType());
                    throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_NOT_SUPPORT);
                }
            } else if (manifestTemplate instanceof OciIndexTemplate) {
                log.debug("manifest request result is OCI manifest list, name: {}, tag: {}", imageReference.getRepository(), imageReference.getTag());
                OciIndexTemplate ociIndexTemplate = (OciIndexTemplate) manifestTemplate;
                List<OciIndexTemplate.ManifestDescriptorTemplate> manifests = ociIndexTemplate.getManifests();
                manifests.sort(new ManifestComparatorByOSAndArch());

                OciIndexTemplate.ManifestDescriptorTemplate manifest = manifests.stream()
                        .filter(item -> item.getDigest() != null)
                        .findFirst()
                        .orElseThrow(() -> new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND));
                // The filter above has already ruled out a null digest, so the text passed to
                // fromDigest is the entry's own digest.
                manifestDigest = DescriptorDigest.fromDigest(String.valueOf(manifest.getDigest()));

                ManifestTemplate subManifest = registryClient.pullManifest(manifestDigest.toString()).getManifest();
                if (subManifest instanceof OciManifestTemplate) {
                    subManifestTemplate = (OciManifestTemplate) subManifest;
                } else {
                    log.error("Unsupported manifest type: {}", manifestTemplate.getManifestMediaType());
                    throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_NOT_SUPPORT);
                }
            } else if (manifestTemplate instanceof V22ManifestTemplate) {
                log.debug("manifest request result is V2.2 manifest, name: {}, tag: {}", imageReference.getRepository(), imageReference.getTag());
                subManifestTemplate = (V22ManifestTemplate) manifestTemplate;
                // For a single manifest the digest comes from the pull response itself, with no
                // second request.
                manifestDigest = manifestAndDigest.getDigest();
            } else if (manifestTemplate instanceof V21ManifestTemplate) {
                log.debug("manifest request result is V2.1 manifest, name: {}, tag: {}", imageReference.getRepository(), imageReference.getTag());
                // A V2.1 single manifest is reported as not supported.
                log.error("Unsupported single manifest: {}", manifestTemplate.getManifestMediaType());
                throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_NOT_SUPPORT);
            } else {
                log.error("Unsupported manifest type: {}", manifestTemplate.getManifestMediaType());
                throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_NOT_SUPPORT);
            }
            // Every branch that reaches this line has assigned both subManifestTemplate and
            // manifestDigest, because all other branches throw.
            return processImageInfo(registryClient, subManifestTemplate, manifestDigest);
        } catch (RegistryException e) {
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_REGISTRY_API, e);
        } catch (IOException e) {
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_NETWORK, e);
        } catch (DigestException e) {
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND, e);
        }
    }

    /**
     * Common logic for process image information.
     * @param registryClient registry client
     * @param subManifest v2 manifest file
     * @param manifestDigest passing digest parameter
     * @return built ImageInfo
     * @throws ContainerImageScanException if the image id or layers could not be retrieved
     */
    static ImageInfo processImageInfo(RegistryClient registryClient, BuildableManifestTemplate subManifest, DescriptorDigest manifestDigest) throws ContainerImageScanException {
        ImageInfo imageInfo;
        imageInfo = buildV2ImageInfo(registryClient, manifestDigest, subManifest);

        // Strips the algorithm prefix from the config digest, so "sha256:ab12" becomes "ab12"; an
        // id that starts with "sha" but has no colon after position zero is kept as is.
        if (StringUtils.startsWith(imageInfo.getId(), "sha")) {
            int i = imageInfo.getId().indexOf(":");
            if (i > 0) {
                imageInfo.setId(imageInfo.getId().substring(i + 1));
            }
        }

        // Layers are empty when buildV2ImageInfo could not read the config, because it then fills
        // in only the id. With that non-empty id the case ends in SCAN_ERR_REGISTRY_API, while an
        // empty id ends in SCAN_ERR_IMAGE_NOT_FOUND.
        if (StringUtils.isBlank(imageInfo.getId()) ||
                imageInfo.getLayers().isEmpty()) {
            log.error("Get metadata fail for imageInfo digest: {}, id: {}", imageInfo.getDigest(), imageInfo.getId());
            if (imageInfo.getId().isEmpty()) {
                throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND);
            } else {
                throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_REGISTRY_API);
            }
        }

        // Commands are normalized before the root check because parseImageCmds searches the
        // normalized text for a USER instruction, such as "USER app" once the shell prefix is
        // stripped.
        imageInfo.getCmds().replaceAll(ScanUtils::normalizeImageCmd);
        imageInfo.setRunAsRoot(ScanUtils.parseImageCmds(imageInfo.getCmds()));
        return imageInfo;
    }

    /**
     * Get information about a Docker image (digest, layers, command) in V2
     * @param registryClient registry client
     * @param manifestDigest the digest of subManifest
     * @param subManifest from a registry
     * @return the image info; only the id is filled in if reading the image config fails
     */
    static ImageInfo buildV2ImageInfo(RegistryClient registryClient, DescriptorDigest manifestDigest, BuildableManifestTemplate subManifest) {
        // V2 images have layer data that can be pulled as blobs from the registry.
        Objects.requireNonNull(subManifest.getContainerConfiguration(), "Configuration in sub manifest missing");
        // A missing config descriptor or config digest fails at once with a NullPointerException
        // carrying these messages, not with a scan error code.
        Objects.requireNonNull(subManifest.getContainerConfiguration().getDigest(), "Digest in sub manifest missing");
        ImageInfo imageInfo = new ImageInfo();

        // Extracts the image metadata from the container configuration.
        DescriptorDigest configDigest = subManifest.getContainerConfiguration().getDigest();
        // The id is set before the config fetch so that it survives an IOException;
        // processImageInfo relies on it to pick its error code.
        imageInfo.setId(configDigest.toString());
        try {
            // Reads the config blob named by the digest. If this throws, the digest and all
            // metadata stay unset and the layer list stays empty.
            ManifestInfo manifestInfo = Manifest.imageConfigSpecV1(registryClient, configDigest);

            imageInfo.setDigest(manifestDigest.toString());
            imageInfo.setAuthor(manifestInfo.getAuthor());
            imageInfo.setCmds(manifestInfo.getCmds());
            imageInfo.setEnvs(manifestInfo.getEnvs());
            imageInfo.setLabels(manifestInfo.getLabels());
            imageInfo.setCreated(manifestInfo.getCreated());
            copyV2Layers(imageInfo, subManifest, manifestInfo);
        } catch (IOException e) {
            log.error("Error getting image config spec", e);
        }

        return imageInfo;
    }

    /**
     * Builds a layer list aligned with the config history commands: each command index gets a
     * layer digest, or "" for an empty layer, and manifest layers are consumed from the last one
     * backwards. For example, with 3 commands, empty flags [false, true, false] and manifest
     * layers [L0, L1], the result is [L1, "", L0]. getEmptyLayers must hold a flag for each
     * command index. Sizes are recorded keyed by digest.
     */
    static void copyV2Layers(ImageInfo imageInfo, BuildableManifestTemplate subManifest, ManifestInfo info) {
        int j;
        if (info != null) {
            j = subManifest.getLayers().size() - 1;
            for (int i = 0; i < info.getCmds().size(); i++) {
                // Once j drops below zero the manifest has no layers left, so every remaining
                // command is recorded as empty even when it is not flagged.
                if (info.getEmptyLayers().get(i) || j < 0) {
                    // the Absence of layer digest represent empty_layer
                    imageInfo.getLayers().add("");
                } else {
                    BuildableManifestTemplate.ContentDescriptorTemplate layer = subManifest.getLayers().get(j);
                    // A layer with no digest adds nothing but still uses up its manifest slot
                    // through j--, so that command index gets no entry and later entries shift.
                    if (layer.getDigest() != null) {
                        imageInfo.getLayers().add(layer.getDigest().toString());
                        imageInfo.getSizes().put(layer.getDigest().toString(), layer.getSize());
                    }
                    j--;
                }
            }
        } else {
            // Without config info, every layer that has a digest is listed in reverse manifest
            // order.
            j = subManifest.getLayers().size() - 1;
            while (j >= 0) {
                BuildableManifestTemplate.ContentDescriptorTemplate layer = subManifest.getLayers().get(j);
                if (layer.getDigest() != null) {
                    imageInfo.getLayers().add(layer.getDigest().toString());
                    imageInfo.getSizes().put(layer.getDigest().toString(), layer.getSize());
                }
                j--;
            }
        }
    }
}
