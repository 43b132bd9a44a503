/*
 * Orders image manifest descriptors from a Docker V2.2 manifest list or an OCI index by platform
 * preference: linux/amd64 first, then any other linux, then the rest. Each branch checks whether
 * the first argument, then the second, matches a preference level, and returns -1 or 1 at once, so
 * it never reports two entries as equal.
 */
package com.telralix.insight.scan.container.image.vendor.neuvector.share.scan;

import com.google.cloud.tools.jib.image.json.OciIndexTemplate;
import com.google.cloud.tools.jib.image.json.V22ManifestListTemplate;
import com.google.cloud.tools.jib.json.JsonTemplate;

import java.util.Comparator;

public class ManifestComparatorByOSAndArch implements Comparator<JsonTemplate> {

    @Override
    public int compare(JsonTemplate j1, JsonTemplate j2) {
        //if any of the objects isn't a Manifest, send it last
        if(j1 instanceof V22ManifestListTemplate.ManifestDescriptorTemplate && j2 instanceof V22ManifestListTemplate.ManifestDescriptorTemplate) {
            V22ManifestListTemplate.ManifestDescriptorTemplate m1 = (V22ManifestListTemplate.ManifestDescriptorTemplate) j1;
            V22ManifestListTemplate.ManifestDescriptorTemplate m2 = (V22ManifestListTemplate.ManifestDescriptorTemplate) j2;

            // The checks run in this order, so when both entries are linux/amd64 the first
            // argument still comes first. A non-linux first argument against a linux/arm64 second
            // argument falls through to return 1.
            if (m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs()) && "amd64".equals(m1.getPlatform().getArchitecture())) {
                return -1;
            } else if (m2.getPlatform() != null && "linux".equals(m2.getPlatform().getOs()) && "amd64".equals(m2.getPlatform().getArchitecture())) {
                return 1;
            } else if (m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs())) {
                return -1;
            } else {
                return 1;
            }

        } else if(j1 instanceof OciIndexTemplate.ManifestDescriptorTemplate && j2 instanceof OciIndexTemplate.ManifestDescriptorTemplate) {
            OciIndexTemplate.ManifestDescriptorTemplate m1 = (OciIndexTemplate.ManifestDescriptorTemplate) j1;
            OciIndexTemplate.ManifestDescriptorTemplate m2 = (OciIndexTemplate.ManifestDescriptorTemplate) j2;

            if (m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs()) && "amd64".equals(m1.getPlatform().getArchitecture())) {
                return -1;
            } else if (m2.getPlatform() != null && "linux".equals(m2.getPlatform().getOs()) && "amd64".equals(m2.getPlatform().getArchitecture())) {
                return 1;
            } else if (m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs())) {
                return -1;
            } else {
                return 1;
            }

        }
        // A pair of mixed descriptor types, or any other JsonTemplate, places the first argument
        // after the second.
        return 1;
    }

}
