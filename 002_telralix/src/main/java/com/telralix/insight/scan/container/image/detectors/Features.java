/*
 * Turns files pulled from a container image, keyed by path relative to the image root, into a list
 * of installed packages with parsed versions. detectFeatures runs three independent parsers in
 * turn: the Alpine APK database, the dpkg status file plus any per-package files under status.d,
 * and a list of "name (version)" lines stored under the key others_modules. Each parser collapses
 * its own duplicates through a map keyed by name#version, but the results of different parsers are
 * simply appended. DpkgPackage holds one dpkg stanza while it is read, before it is turned into a
 * FeatureVersion.
 */
package com.telralix.insight.scan.container.image.detectors;

import com.telralix.insight.scan.container.image.vendor.neuvector.share.utils.Version;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("Duplicates")
public class Features {

    private static final Logger log = LoggerFactory.getLogger(Features.class);

    /**
     * Group 1 is the source package name and group 3 the optional parenthesised version, so
     * 'Source: openssl (1.1.1n-0)' yields openssl and 1.1.1n-0, while 'Source: openssl' leaves
     * group 3 null.
     */
    private static final Pattern DPKG_SRC_CAPTURE_REGEXP = Pattern.compile("Source: ([^\\s]*)( \\((.*)\\))?");

    /**
     * Matched as a substring of the Status field, so a stanza whose status is 'deinstall ok
     * config-files' is not counted.
     */
    private static final String INSTALLED_STATUS = "install ok installed";

    /**
     * The first group is greedy: for 'a (b) (c)' group 1 is 'a (b)' and group 2 is 'c', so the
     * version comes from the last parenthesised pair.
     */
    private static final Pattern PIP_PACKAGES_REGEXP = Pattern.compile("(.*) \\((.*)\\)");

    /**
     * The list holds the APK results, then dpkg, then others. Within each block the order follows
     * HashMap iteration, not file order, and a package found by two parsers appears twice.
     */
    public static List<FeatureVersion> detectFeatures(Map<String, FeatureFile> data) {
        List<FeatureVersion> packages = new ArrayList<>();
        packages.addAll(detectAPK(data));
        packages.addAll(detectDPKG(data));
        packages.addAll(detectOthers(data));
        return packages;
    }

    /**
     * Each APK package is a block of 'X:value' lines ended by a blank line. A block is stored only
     * once it has both a name and a version with a non-empty string form. A block that fails that
     * test is not reset, so its fields carry into the following block until they are overwritten.
     */
    private static List<FeatureVersion> detectAPK(Map<String, FeatureFile> files) {
        String apkPackageFile = "lib/apk/db/installed";
        FeatureFile f = files.get(apkPackageFile);
        if (f == null)
            return new ArrayList<>();
        Map<String, FeatureVersion> packagesMap = new HashMap<>();
        // One record object is filled line by line and replaced only after it has been stored.
        FeatureVersion pkg = new FeatureVersion();

        try (Scanner scanner = new Scanner(new ByteArrayInputStream(f.getData()))) {
            while (scanner.hasNextLine()) {
                // Trimming makes a whitespace-only line count as the blank separator below.
                String line = StringUtils.trim(scanner.nextLine());
                // Lines of three characters or fewer, such as 'P:a', are not read as fields but
                // still reach the separator check.
                if (line.length() > 3) {
                    if (line.startsWith("P:")) {
                        pkg.setPackage(StringUtils.removeStart(line, "P:"));
                    } else if (line.startsWith("V:")) {
                        try {
                            // A version that Version cannot parse is logged and the version is
                            // left as it was.
                            pkg.setVersion(Version.newVersion(StringUtils.removeStart(line, "V:")));
                        } catch (Exception ex) {
                            log.warn("could not parse package version '{}'. skipping", line.substring(2), ex);
                        }
                    } else if (line.startsWith("o:")) {
                        pkg.setPackage(StringUtils.removeStart(line, "o:"));
                    }
                }
                //for the end of one package
                if (line.isEmpty() && StringUtils.isNotEmpty(pkg.getPackage()) && pkg.getVersion() != null
                        && StringUtils.isNotEmpty(pkg.getVersion().toString())) {
                    pkg.setInBase(f.isInBase());
                    // With the key name#version, a package repeated at the same version keeps only
                    // its last block.
                    packagesMap.put(pkg.getPackage() + "#" + pkg.getVersion().toString(), pkg);
                    pkg = new FeatureVersion();
                }
            }
            //for the last one
            if (StringUtils.isNotEmpty(pkg.getPackage()) && pkg.getVersion() != null
                    && StringUtils.isNotEmpty(pkg.getVersion().toString())) {
                pkg.setInBase(f.isInBase());
                packagesMap.put(pkg.getPackage() + "#" + pkg.getVersion().toString(), pkg);
            }
        }
        return new ArrayList<>(packagesMap.values());

    }

    /**
     * Records from the main status file and from every file under status.d go into one shared map.
     * The same name#version found in several files is therefore kept once, from whichever file the
     * map's iteration reaches last.
     */
    private static List<FeatureVersion> detectDPKG(Map<String, FeatureFile> files) {
        String dpkgPackageFile = "var/lib/dpkg/status";
        String dpkgPackageDir = "var/lib/dpkg/status.d/";
        Map<String, FeatureVersion> packagesMap = new HashMap<>();

        for (Map.Entry<String, FeatureFile> entry : files.entrySet()) {
            String name = entry.getKey();
            FeatureFile file = entry.getValue();
            if (name.equals(dpkgPackageFile)) {
                // Main status file: a stanza counts only if its Status contains the installed
                // marker.
                parseDPKGFeatureFile(packagesMap, new String(file.getData()), file.isInBase(), false);
            } else if (name.startsWith(dpkgPackageDir)) {
                // Per-package files are accepted without looking at Status.
                parseDPKGFeatureFile(packagesMap, new String(file.getData()), file.isInBase(), true);
            }
        }

        return new ArrayList<>(packagesMap.values());
    }

    /**
     * Stanzas are separated by blank lines. Lines are not trimmed, so a line holding only spaces
     * does not end a stanza, and continuation lines starting with a space match no prefix and are
     * ignored.
     */
    private static void parseDPKGFeatureFile(Map<String, FeatureVersion> packagesMap, String fileContent, boolean inBase, boolean installed) {
        DpkgPackage pkg = new DpkgPackage();
        try (Scanner scanner = new Scanner(fileContent)) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.startsWith("Package: ")) {
                    pkg.setPkgName(StringUtils.trim(StringUtils.removeStart(line, "Package: ")));
                } else if (line.startsWith("Status: ")) {
                    pkg.setStatus(StringUtils.trim(StringUtils.removeStart(line, "Status: ")));
                } else if (line.startsWith("Source: ")) {
                    // A version found in Source is set unconditionally, and a Version line is used
                    // only while the version is still empty. The source version therefore wins
                    // whichever of the two lines comes first.
                    Matcher m = DPKG_SRC_CAPTURE_REGEXP.matcher(line);
                    if (m.find()) {
                        pkg.setSource(m.group(1).trim());
                        if (m.group(3) != null) {
                            try {
                                // The version is kept as the normalized string produced by Version
                                // and is parsed again in addDPKGFeature.
                                pkg.setVersion(Version.newVersion(m.group(3).trim()).toString());
                            } catch (Exception ex) {
                                log.warn("could not parse package version '{}'. skipping", line.substring(1), ex);
                            }
                        }
                    }
                } else if (line.startsWith("Version: ") && StringUtils.isEmpty(pkg.getVersion())) {
                    try {
                        pkg.setVersion(Version.newVersion(StringUtils.removeStart(line, "Version: ")).toString());
                    } catch (Exception ex) {
                        log.warn("could not parse package version '{}'. skipping", line.substring(1), ex);
                    }
                }
                // A new record starts after every blank line, whether or not the previous one was
                // stored. Because addDPKGFeature ignores records without a name and version,
                // consecutive blank lines add nothing.
                if (line.isEmpty()) {// the end of per package
                    addDPKGFeature(packagesMap, pkg, inBase, installed);
                    pkg = new DpkgPackage();
                }
            }
        }
        //for the last one
        addDPKGFeature(packagesMap, pkg, inBase, installed);
    }

    /**
     * A stanza is stored only if it has a version and a binary or source name. The name is
     * 'source/package' when both exist, so Source openssl with Package libssl3 gives
     * 'openssl/libssl3'; otherwise it is whichever of the two is present.
     */
    private static void addDPKGFeature(Map<String, FeatureVersion> packagesMap, DpkgPackage pkg, boolean inBase, boolean installed) {
        if ((StringUtils.isNotEmpty(pkg.getPkgName()) || StringUtils.isNotEmpty(pkg.getSource())) && StringUtils.isNotEmpty(pkg.getVersion())) {
            String name;
            if (StringUtils.isNotEmpty(pkg.getPkgName()) && StringUtils.isNotEmpty(pkg.getSource()))
                name = pkg.getSource() + "/" + pkg.getPkgName();
            else if (StringUtils.isNotEmpty(pkg.getSource()))
                name = pkg.getSource();
            else
                name = pkg.getPkgName();

            // Parses the already normalized string again; no exception from this call is caught in
            // this class.
            Version ver = Version.newVersion(pkg.getVersion());
            FeatureVersion fv = new FeatureVersion(name, ver, inBase);
            // StringUtils.contains returns false for a null status, so a status-file stanza
            // without a Status line is dropped.
            if (installed || StringUtils.contains(pkg.getStatus(), INSTALLED_STATUS)) {
                packagesMap.put(fv.getPackage() + "#" + fv.getVersion().toString(), fv);
            }
        }
    }

    /**
     * Reads one 'name (version)' entry per line, so 'Django (3.2.1)' becomes package django at
     * version 3.2.1. Lines without parentheses are skipped.
     */
    private static List<FeatureVersion> detectOthers(Map<String, FeatureFile> files) {
        FeatureFile f = files.get("others_modules");
        // Returns an immutable empty list here, unlike the other detectors; detectFeatures only
        // reads from it.
        if (f == null)
            return Collections.emptyList();
        Map<String, FeatureVersion> packagesMap = new HashMap<>();

        try (Scanner scanner = new Scanner(new ByteArrayInputStream(f.getData()))) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                Matcher m = PIP_PACKAGES_REGEXP.matcher(line);
                if (m.find() && m.groupCount() >= 2) {
                    FeatureVersion pkg = new FeatureVersion();
                    pkg.setPackage(m.group(1).toLowerCase());
                    try {
                        pkg.setVersion(Version.newVersion(m.group(2)));
                    } catch (IllegalArgumentException ex) {
                        log.warn("could not parse package version '{}': {}. skipping", m.group(2), ex.getMessage(), ex);
                        continue;
                    }
                    pkg.setInBase(f.isInBase());
                    packagesMap.put(pkg.getPackage() + "#" + pkg.getVersion().toString(), pkg);
                }
            }
        }

        return new ArrayList<>(packagesMap.values());
    }

    /**
     * NamespaceDetector stores 'os:version' in name. rhelVer is filled only from an os-release
     * RHEL_VERSION line.
     */
    public static class Namespace {
        private String name;
        private String rhelVer;

        public Namespace(String name) {
            this.name = name;
        }

        public Namespace(String name, String rhelVer) {
            this.name = name;
            this.rhelVer = rhelVer;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRhelVer() {
            return rhelVer;
        }

        public void setRhelVer(String rhelVer) {
            this.rhelVer = rhelVer;
        }
    }

    /**
     * Fields of one dpkg stanza while it is read; version holds the normalized string form.
     */
    public static class DpkgPackage {
        private String pkgName;
        private String status;
        private String source;
        private String version;

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
