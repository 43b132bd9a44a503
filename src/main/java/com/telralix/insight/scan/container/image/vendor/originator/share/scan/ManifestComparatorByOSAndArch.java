/*
 * Orders Docker manifest-list or OCI index platform descriptors so that linux/amd64 entries come
 * first, other linux entries next and everything else last. Both descriptor types go through the
 * same three checks: on a, then on b, then on a again.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import com.google.cloud.tools.jib.image.json.OciIndexTemplate;
import com.google.cloud.tools.jib.image.json.V22ManifestListTemplate;
import com.google.cloud.tools.jib.json.JsonTemplate;

import java.util.Comparator;

public class ManifestComparatorByOSAndArch implements Comparator<JsonTemplate> {

    @Override
    public int compare(JsonTemplate a, JsonTemplate b) {
        if (a instanceof V22ManifestListTemplate.ManifestDescriptorTemplate &&
            b instanceof V22ManifestListTemplate.ManifestDescriptorTemplate){

            V22ManifestListTemplate.ManifestDescriptorTemplate aManifest = (V22ManifestListTemplate.ManifestDescriptorTemplate)a;
            V22ManifestListTemplate.ManifestDescriptorTemplate bManifest = (V22ManifestListTemplate.ManifestDescriptorTemplate)b;

            // If a is linux/amd64, -1 is returned before b is examined; if b is linux/amd64, 1 is
            // returned. For a = linux/arm64 and b = windows/amd64, neither holds, but a is linux,
            // so -1 puts a first.
            if (aManifest.getPlatform() != null && "linux".equals(aManifest.getPlatform().getOs()) &&
                    "amd64".equals(aManifest.getPlatform().getArchitecture())) {

                return -1;

            } else if (bManifest.getPlatform() != null && "linux".equals(bManifest.getPlatform().getOs()) &&
                    "amd64".equals(bManifest.getPlatform().getArchitecture())) {

                return 1;

            } else if (aManifest.getPlatform() != null && "linux".equals(aManifest.getPlatform().getOs())) {

                return -1;

            } else {

                // Reached when a is not linux and b is not linux/amd64, and it places a after b.
                return 1;
            }
        } else if (a instanceof OciIndexTemplate.ManifestDescriptorTemplate &&
                   b instanceof OciIndexTemplate.ManifestDescriptorTemplate) {

            OciIndexTemplate.ManifestDescriptorTemplate aManifest = (OciIndexTemplate.ManifestDescriptorTemplate)a;
            OciIndexTemplate.ManifestDescriptorTemplate bManifest = (OciIndexTemplate.ManifestDescriptorTemplate)b;

            if (aManifest.getPlatform() != null && "linux".equals(aManifest.getPlatform().getOs()) &&
                    "amd64".equals(aManifest.getPlatform().getArchitecture())) {

                return -1;

            } else if (bManifest.getPlatform() != null && "linux".equals(bManifest.getPlatform().getOs()) &&
                    "amd64".equals(bManifest.getPlatform().getArchitecture())) {

                return 1;

            } else if (aManifest.getPlatform() != null && "linux".equals(aManifest.getPlatform().getOs())) {

                return -1;

            } else {

                return 1;
            }
        }

        // Mixed descriptor types and any other template fall through to 1, which places a after b.
        return 1;
    }
}
