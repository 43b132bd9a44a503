/*
 * Pulls an image's config blob from a registry into memory, parses it as JSON into an
 * ImageConfigSpec, and copies selected fields into a new ManifestInfo. Download progress goes to
 * the metrics instance for the MANIFEST logging kind. Creation time, environment, labels, author,
 * build commands and empty-layer flags are taken from the parsed spec, with the history read
 * newest first.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan.registry;

import com.google.cloud.tools.jib.api.DescriptorDigest;
import com.google.cloud.tools.jib.registry.RegistryClient;
import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.LayerDownloadMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import static org.apache.commons.lang3.StringUtils.isBlank;

public class Manifest
{
    /**
     * Pull Image Configuration File, namely "imageConfigSpecV1", from OCI image Registry.
     * @param registryClient the registry client to pull the blob with
     * @param configDigest the digest of the image config blob
     * @return meta data
     * @throws IOException if pulling or reading the config fails
     */
    public static ManifestInfo imageConfigSpecV1(RegistryClient registryClient, DescriptorDigest configDigest)
          throws IOException
    {
        byte[] imageConfigSpecBytes;
        try(ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
        {
            // pull the image config spec file from the registry
            LayerDownloadMetrics manifestLayerDownloadMetrics =
                  LayerDownloadMetrics.getLayerDownloadMetricsInstance(LayerDownloadMetrics.LoggingProps.MANIFEST);
            // The whole blob is buffered in memory before parsing, and both listeners report the
            // blob size and written bytes to the metrics.
            registryClient.pullBlob(configDigest,
                  manifestLayerDownloadMetrics.blobSizeListener(),
                  manifestLayerDownloadMetrics.writtenByteCountListener()).writeTo(outputStream);

            imageConfigSpecBytes = outputStream.toByteArray();
        }

        ManifestInfo.ImageConfigSpec imageConfigSpec;
        // Read the image config spec file
        try(ByteArrayInputStream inputStream = new ByteArrayInputStream(imageConfigSpecBytes))
        {
            imageConfigSpec = CustomUtils.readJsonValue(inputStream, ManifestInfo.ImageConfigSpec.class);
        }

        ManifestInfo info = new ManifestInfo();
        info.setCreated(imageConfigSpec.getCreated());
        // Env values come from container_config when it has any; config is read only when
        // container_config or its env is missing, so the two sources are never merged.
        if ((imageConfigSpec.getContainerConfig() != null) && (imageConfigSpec.getContainerConfig().getEnv() != null))
        {
            info.getEnvs().addAll(imageConfigSpec.getContainerConfig().getEnv());
        }
        else if ((imageConfigSpec.getConfig() != null) && (imageConfigSpec.getConfig().getEnv() != null))
        {
            info.getEnvs().addAll(imageConfigSpec.getConfig().getEnv());
        }
        // Labels follow the same rule as env: container_config wins, otherwise config.
        if ((imageConfigSpec.getContainerConfig() != null) && (imageConfigSpec.getContainerConfig().getLabels() != null))
        {
            info.getLabels().putAll(imageConfigSpec.getContainerConfig().getLabels());
        }
        else if ((imageConfigSpec.getConfig() != null) && (imageConfigSpec.getConfig().getLabels() != null))
        {
            info.getLabels().putAll(imageConfigSpec.getConfig().getLabels());
        }

        List<ManifestInfo.ImageConfigSpec.ImageHistory> history = imageConfigSpec.getHistory();
        // Reverses the list returned by getHistory in place, so the newest history entry comes
        // first in cmds and emptyLayers.
        Collections.reverse(history);
        for (ManifestInfo.ImageConfigSpec.ImageHistory imageHistory : history)
        {
            // The author stays the first non-blank one met in reversed order, which is the newest
            // non-blank author; blank authors leave it open for later entries.
            if (isBlank(info.getAuthor()))
            {
                info.setAuthor(imageHistory.getAuthor());
            }
            // cmds and emptyLayers are filled in the same order, so index i of one matches index i
            // of the other.
            info.getCmds().add(imageHistory.getCreatedBy());
            info.getEmptyLayers().add(imageHistory.isEmptyLayer());
        }

        return info;
    }
}
