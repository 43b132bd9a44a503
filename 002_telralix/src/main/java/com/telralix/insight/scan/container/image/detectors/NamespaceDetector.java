/*
 * Works out a distribution release as a 'name:version' string from release files in an image's
 * file map. detectNamespace tries four sources in a fixed order: os-release, lsb-release, the Red
 * Hat style release files and the apt sources list. It returns the first result that is not null.
 * The distribution name always comes out lowercase. When no source yields both a name and a
 * version, the result is null.
 */
package com.telralix.insight.scan.container.image.detectors;

import com.telralix.insight.scan.container.image.common.Common;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * The NamespaceDetector detects the namespace of a image.
 * The namespace of a image can be different from the Linux distribution.
 */
public class NamespaceDetector {

    /**
     * Because of this order, an image holding both os-release and an apt sources list gets its
     * namespace from os-release.
     */
    public static Features.Namespace detectNamespace(Map<String, FeatureFile> data) {
        Features.Namespace ns;
        ns = detectOSRelease(data);
        if (ns != null)
            return ns;
        ns = detectLSBRelease(data);
        if (ns != null)
            return ns;
        ns = detectRHRelease(data);
        if (ns != null)
            return ns;
        ns = detectAptSource(data);
        return ns;
    }

    /**
     * Anchored with ^, so 'VERSION_ID=' lines do not also match the ID pattern.
     */
    private static final Pattern osReleaseOSRegexp = Pattern.compile("^ID=(.*)");

    private static final Pattern osReleaseVersionRegexp = Pattern.compile("^VERSION_ID=(.*)");

    private static final Pattern osReleaseCodenameRegexp = Pattern.compile("^VERSION_CODENAME=(.*)");

    private static final Pattern osReleaseRHELVersionRegexp = Pattern.compile("^RHEL_VERSION=(.*)");

    /**
     * Checked only while the ID read so far is rhel, so it takes effect only when the ID line
     * comes before the line holding this text.
     */
    private static final Pattern osReleaseIsLiberty = Pattern.compile("SLES Expanded Support");

    private static Features.Namespace detectOSRelease(Map<String, FeatureFile> data) {
        String os = null;
        String version = null;
        String codename = null;
        String rhelVer = null;

        // Both files feed the same variables. When both exist, a key in usr/lib/os-release
        // overrides the value from etc/os-release, and a key missing from it keeps the earlier
        // value.
        for (String filePath : new String[]{"etc/os-release", "usr/lib/os-release"}) {
            FeatureFile f = data.get(filePath);
            if (f == null)
                continue;

            try (Scanner scanner = new Scanner(new ByteArrayInputStream(f.getData()))) {
                String line = null;
                while (scanner.hasNextLine()) {
                    line = scanner.nextLine();
                    Matcher m = osReleaseOSRegexp.matcher(line);
                    if (m.find())
                        os = m.group(1).replace("\"", "").toLowerCase();
                    m = osReleaseVersionRegexp.matcher(line);
                    if (m.find())
                        version = m.group(1).replace("\"", "").toLowerCase();
                    m = osReleaseCodenameRegexp.matcher(line);
                    if (m.find())
                        codename = m.group(1).replace("\"", "").toLowerCase();
                    m = osReleaseRHELVersionRegexp.matcher(line);
                    if (m.find())
                        rhelVer = m.group(1).replace("\"", "").toLowerCase();
                    if ("rhel".equals(os)) {
                        m = osReleaseIsLiberty.matcher(line);
                        if (m.find())
                            os = "suse-liberty";
                    }
                }
            }
        }

        // VERSION_ID is preferred, so ID=ubuntu with VERSION_ID="22.04" gives 'ubuntu:22.04'.
        if (StringUtils.isNoneEmpty(os, version)) {
            return new Features.Namespace(os + ":" + version, rhelVer);
        }
        // Without VERSION_ID, the codename is looked up in the Debian mapping whatever the ID is.
        // An unknown codename gives null, and detection falls through to lsb-release.
        if (StringUtils.isNoneEmpty(os, codename)) {
            String mappedVersion = Common.DEBIAN_RELEASES_MAPPING.get(codename);
            if (mappedVersion != null)
                return new Features.Namespace(os + ":" + mappedVersion, rhelVer);
        }
        return null;
    }

    private static final Pattern lsbReleaseOSRegexp = Pattern.compile("^DISTRIB_ID=(.*)");

    private static final Pattern lsbReleaseVersionRegexp = Pattern.compile("^DISTRIB_RELEASE=(.*)");

    /**
     * Reads DISTRIB_ID and DISTRIB_RELEASE; rhelVer is never set on this path.
     */
    private static Features.Namespace detectLSBRelease(Map<String, FeatureFile> data) {
        FeatureFile f = data.get("etc/lsb-release");
        if (f == null)
            return null;
        String os = null;
        String version = null;

        try (Scanner scanner = new Scanner(new ByteArrayInputStream(f.getData()))) {
            String line = null;
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                Matcher m = lsbReleaseOSRegexp.matcher(line);
                if (m.find())
                    os = m.group(1).replace("\"", "").toLowerCase();
                m = lsbReleaseVersionRegexp.matcher(line);
                if (m.find()) {

                    version = m.group(1).replace("\"", "").toLowerCase();
                    // Uses the ID seen so far, so the cut applies only when DISTRIB_ID comes
                    // first: DISTRIB_ID=Debian then DISTRIB_RELEASE=9.13 gives 'debian:9'.
                    if ("centos".equals(os) || "debian".equals(os)) {
                        int i = version.indexOf(".");
                        if (i >= 0)
                            version = version.substring(0, i);
                    }
                    // Any ID containing coreos is reduced to coreos, but only once a release line
                    // follows the ID.
                    if (StringUtils.contains(os, "coreos"))
                        os = "coreos";
                }
            }
        }

        if (StringUtils.isNoneEmpty(os, version))
            return new Features.Namespace(os + ":" + version);
        return null;
    }

    /**
     * Captures the word before 'release' or 'Linux release', then the leading digits of the
     * version. 'CentOS Linux release 7.9.2009 (Core)' gives 'centos:7'.
     */
    private static final Pattern redhatReleaseRegexp = Pattern.compile("([^\\s]*) (Linux release|release) ([\\d]+)");

    private static Features.Namespace detectRHRelease(Map<String, FeatureFile> data) {
        for (String filePath : new String[]{"etc/centos-release", "etc/redhat-release", "etc/system-release", "etc/fedora-release"}) {
            FeatureFile f = data.get(filePath);
            if (f == null)
                continue;
            // The whole file is searched. The first file with a match wins, and a file without one
            // lets the loop try the next path.
            Matcher m = redhatReleaseRegexp.matcher(new String(f.getData()));
            if (m.find() && m.groupCount() >= 3)
                return new Features.Namespace(m.group(1).toLowerCase() + ":" + m.group(3));
        }
        return null;
    }

    /**
     * Reads sources.list lines of the form 'deb <mirror> <suite> <components>'. parts[2] is the
     * suite, and a later part equal to main qualifies the line.
     */
    private static Features.Namespace detectAptSource(Map<String, FeatureFile> data) {
        FeatureFile f = data.get("etc/apt/sources.list");
        if (f == null)
            return null;
        String os = null;
        String version = null;

        try (Scanner scanner = new Scanner(new ByteArrayInputStream(f.getData()))) {
            String line = null;
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                String[] parts = line.split(" ");
                if (parts.length > 3) {
                    boolean isMainComponent = false;
                    for (int i = 3; i < parts.length; i++) {
                        if ("main".equals(parts[i])) {
                            isMainComponent = true;
                            break;
                        }
                    }
                    // The suite is looked up in the Debian mapping first, then the Ubuntu one, and
                    // the first line that resolves ends the scan.
                    if (isMainComponent) {
                        version = Common.DEBIAN_RELEASES_MAPPING.get(parts[2]);
                        if (version != null) {
                            os = "debian";
                            break;
                        }
                        version = Common.UBUNTU_RELEASES_MAPPING.get(parts[2]);
                        if (version != null) {
                            os = "ubuntu";
                            break;
                        }
                    }
                }
            }
        }

        // If no suite is mapped, version stays null, and this method returns null to
        // detectNamespace.
        if (StringUtils.isNoneEmpty(os, version))
            return new Features.Namespace(os + ":" + version);
        return null;
    }
}
