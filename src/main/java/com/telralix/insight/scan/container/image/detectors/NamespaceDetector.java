/*
 * Works out the operating system of an image from its release files and returns a Namespace named
 * "os:version", or null. detectNamespace tries four sources in a fixed order: os-release,
 * lsb-release, Red Hat style release files, then the apt sources.list. It returns the first
 * non-null answer, so a later source is read only when every earlier one gives nothing. Each
 * detector reads the same map of extracted files keyed by normalized path, and no state is kept
 * between calls.
 */
package com.telralix.insight.scan.container.image.detectors;

import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.common.Common;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class NamespaceDetector {

    public static Features.Namespace detectNamespace(Map<String, FeatureFile> data) {

        Features.Namespace ns = detectOSRelease(data);
        if (ns != null) {
            return ns;
        }
        ns = detectLSBRelease(data);
        if (ns != null) {
            return ns;
        }
        ns = detectRHRelease(data);
        if (ns != null) {
            return ns;
        }
        ns = detectAptSource(data);
        if (ns != null) {
            return ns;
        }
        return null;
    }

    /**
     * All four os-release patterns are anchored at the start of the line and take the rest of it.
     * Quotes are then stripped and the value lower-cased, so ID="centos" gives "centos".
     */
    private static final Pattern osReleaseOSRegexp = Pattern.compile("^ID=(.*)");
    private static final Pattern osReleaseVersionRegexp = Pattern.compile("^VERSION_ID=(.*)");
    private static final Pattern osReleaseCodenameRegexp = Pattern.compile("^VERSION_CODENAME=(.*)");
    private static final Pattern osReleaseRHELVersionRegexp = Pattern.compile("^RHEL_VERSION=(.*)");
    /**
     * Matched anywhere in a line, and acted on only once ID has been read as rhel.
     */
    private static final Pattern osReleaseIsLiberty = Pattern.compile("SLES Expanded Support");

    private static Features.Namespace detectOSRelease(Map<String, FeatureFile> data) {

        String os = null;
        String version = null;
        String codename = null;
        // stays null unless a RHEL_VERSION line is present
        String rhelVer = null;

        // check both /etc/os-release and /usr/lib/os-release
        String[] osReleaseFiles = {CustomUtils.normalizePathSeparators("etc/os-release"), CustomUtils.normalizePathSeparators("usr/lib/os-release")};

        // Both files write into the same variables, so a key present in usr/lib/os-release
        // overrides the value read from etc/os-release.
        for (String filePath : osReleaseFiles) {
            FeatureFile f = data.get(filePath);
            if (f != null) {
                try (Scanner scanner = new Scanner(new ByteArrayInputStream(f.getData()))) {
                    String line = null;
                    while (scanner.hasNextLine()) {
                        line = scanner.nextLine();
                        Matcher m = osReleaseOSRegexp.matcher(line);
                        if (m.find()) {
                            os = m.group(1).replace("\"", "").toLowerCase();
                        }

                        m = osReleaseVersionRegexp.matcher(line);
                        if (m.find()) {
                            version = m.group(1).replace("\"", "").toLowerCase();
                        }

                        m = osReleaseCodenameRegexp.matcher(line);
                        if (m.find()) {
                            codename = m.group(1).replace("\"", "").toLowerCase();
                        }

                        m = osReleaseRHELVersionRegexp.matcher(line);
                        if (m.find()) {
                            rhelVer = m.group(1).replace("\"", "").toLowerCase();
                        }

                        // SLES Liberty OS string check
                        if ("rhel".equals(os)) {
                            m = osReleaseIsLiberty.matcher(line);
                            if (m.find()) {
                                os = "suse-liberty";
                            }
                        }
                    }
                }
            }
        }

        // ID=debian with VERSION_ID="11" gives "debian:11"; rhelVer is attached whatever the OS.
        if (StringUtils.isNoneEmpty(os, version)) {
            return new Features.Namespace(os + ":" + version, rhelVer);
        }

        // we may have codename for debian
        if (StringUtils.isNoneEmpty(os, codename)) {
            // Reached only when VERSION_ID is missing; a codename absent from the Debian table
            // yields no namespace here.
            String mappedVersion = Common.DEBIAN_RELEASES_MAPPING.get(codename);
            if (mappedVersion != null) {
                return new Features.Namespace(os + ":" + mappedVersion, rhelVer);
            }
        }

        return null;
    }

    private static final Pattern lsbReleaseOSRegexp = Pattern.compile("^DISTRIB_ID=(.*)");
    private static final Pattern lsbReleaseVersionRegexp = Pattern.compile("^DISTRIB_RELEASE=(.*)");

    /**
     * Reads DISTRIB_ID and DISTRIB_RELEASE from etc/lsb-release; the Namespace it builds carries
     * no RHEL version.
     */
    private static Features.Namespace detectLSBRelease(Map<String, FeatureFile> data) {

        FeatureFile f = data.get(CustomUtils.normalizePathSeparators("etc/lsb-release"));
        if (f == null) {
            return null;
        }

        String os = null;
        String version = null;

        try (Scanner scanner = new Scanner(new ByteArrayInputStream(f.getData()))) {

            String line = null;
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                Matcher m = lsbReleaseOSRegexp.matcher(line);
                if (m.find()) {
                    os = m.group(1).replace("\"", "").toLowerCase();
                }

                m = lsbReleaseVersionRegexp.matcher(line);
                if (m.find()) {
                    version = m.group(1).replace("\"", "").toLowerCase();
                    // For centos and debian only the major part is kept, so "7.9" becomes "7";
                    // this relies on DISTRIB_ID appearing before DISTRIB_RELEASE in the file.
                    if ("centos".equals(os) || "debian".equals(os)) {
                        int i = version.indexOf(".");
                        if (i >= 0) {
                            version = version.substring(0, i);
                        }
                    }

                    // coreos is special
                    if (StringUtils.contains(os, "coreos")) {
                        // Any ID containing coreos becomes plain coreos, checked only when a
                        // release line is read.
                        os = "coreos";
                    }
                }

            }
        }

        if (StringUtils.isNoneEmpty(os, version)) {
            return new Features.Namespace(os + ":" + version);
        }
        return null;
    }

    /**
     * Group 1 is the word before "release" or "Linux release" and group 3 is the leading digits of
     * the version, so "CentOS Linux release 7.9.2009" gives "centos:7".
     */
    private static final Pattern redhatReleaseRegexp = Pattern.compile("([^\\s]*) (Linux release|release) ([\\d]+)");

    private static Features.Namespace detectRHRelease(Map<String, FeatureFile> data) {

        String[] redhatReleaseFiles = {
                CustomUtils.normalizePathSeparators("etc/centos-release"),
                CustomUtils.normalizePathSeparators("etc/redhat-release"),
                CustomUtils.normalizePathSeparators("etc/system-release"),
                CustomUtils.normalizePathSeparators("etc/fedora-release")
        };

        // Files are tried in the listed order, and the first one whose text matches wins.
        for (String filePath : redhatReleaseFiles) {
            FeatureFile f = data.get(filePath);
            if (f != null) {
                Matcher m = redhatReleaseRegexp.matcher(new String(f.getData()));
                if (m.find() && m.groupCount() >= 3) {
                    return new Features.Namespace(m.group(1).toLowerCase() + ":" + m.group(3));
                }
            }
        }

        return null;
    }

    /**
     * Splits each apt source line on spaces and looks up the third field, the suite, in the Debian
     * table and then the Ubuntu table. The first line listing the main component with a known
     * suite decides.
     */
    private static Features.Namespace detectAptSource(Map<String, FeatureFile> data) {
        FeatureFile f = data.get(CustomUtils.normalizePathSeparators("etc/apt/sources.list"));
        if (f == null) {
            return null;
        }

        String os = null;
        String version = null;

        try (Scanner scanner = new Scanner(new ByteArrayInputStream(f.getData()))) {

            String line = null;
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                String[] parts = line.split(" ");
                // A line needs at least four fields, as in "deb MIRROR bullseye main", where
                // parts[2] is the suite and the components start at parts[3].
                if (parts.length > 3) {
                    boolean isMainComponent = false;

                    for (int i = 3; i < parts.length; i++) {
                        if ("main".equals(parts[i])) {
                            isMainComponent = true;
                            break;
                        }
                    }

                    if (!isMainComponent) {
                        continue;
                    }

                    // check for debian
                    version = Common.DEBIAN_RELEASES_MAPPING.get(parts[2]);
                    if (version != null) {
                        os = "debian";
                        break;
                    }

                    // check for ubuntu
                    version = Common.UBUNTU_RELEASES_MAPPING.get(parts[2]);
                    if (version != null) {
                        os = "ubuntu";
                        break;
                    }
                }
            }

            if (StringUtils.isNoneEmpty(os, version)) {
                return new Features.Namespace(os + ":" + version);
            }

            return null;

        }
    }

}
