/*
 * Turns a map of extracted image files, keyed by normalized path, into a list of installed
 * packages. detectFeatures runs three independent parsers in turn and joins their results: the apk
 * installed database, the dpkg status file with its status.d entries, and a plain "others_modules"
 * list. Each parser keeps its own map keyed by name plus "#" plus version text. Within one parser
 * a repeated name and version is kept once, with the later entry winning, while the same package
 * found by two parsers appears twice. Each result carries the inBase flag of the file it was read
 * from.
 */
package com.telralix.insight.scan.container.image.detectors;

import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.vendor.originator.share.utils.Version;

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

public class Features {
    private static final Logger log = LoggerFactory.getLogger(Features.class);

    /**
     * Group 1 is the source package name; group 3 is present only when a parenthesised part
     * follows and holds the source version, so "Source: glibc (2.31-13)" gives "glibc" and
     * "2.31-13".
     */
    private static final Pattern DPKG_SRC_CAPTURE_REGEXP = Pattern.compile("Source: ([^\\s]*)( \\((.*)\\))?");
    /**
     * Matched as a substring of the Status value, so "install ok installed" counts while a status
     * such as "deinstall ok config-files" does not.
     */
    private static final String INSTALLED_STATUS = "install ok installed";
    /**
     * The greedy first group takes everything before the last " (" pair, so "requests (2.31.0)"
     * gives the name "requests" and the version "2.31.0".
     */
    private static final Pattern PIP_PACKAGES_REGEXP = Pattern.compile("(.*) \\((.*)\\)");


    /**
     * The order of the three calls only sets the order of the returned list; no parser reads
     * another parser's results.
     */
    public static List<FeatureVersion> detectFeatures(Map<String, FeatureFile> data) {
        List<FeatureVersion> packages = new ArrayList<>();

        // detect apk packages
        packages.addAll(detectAPK(data));

        // detect dpkg packages
        packages.addAll(detectDPKG(data));

        // detect other modules
        packages.addAll(detectOthers(data));

        return packages;
    }

    /**
     * Reads the apk database as stanzas separated by blank lines, filling one FeatureVersion per
     * stanza from its P:, V: and o: lines.
     */
    private static List<FeatureVersion> detectAPK(Map<String, FeatureFile> files) {

        String apkPackageFile = CustomUtils.normalizePathSeparators("lib/apk/db/installed");
        FeatureFile f = files.get(apkPackageFile);
        if (f == null) {
            return new ArrayList<>();
        }
        Map<String, FeatureVersion> packagesMap = new HashMap<>();
        FeatureVersion pkg = new FeatureVersion();
        try (Scanner scanner = new Scanner(new ByteArrayInputStream(f.getData()))){
            for ( ; scanner.hasNextLine(); ) {
                String line = StringUtils.trim(scanner.nextLine());
                // Lines of three characters or fewer are ignored for field parsing, but a blank
                // line still falls through to the end-of-stanza check below.
                if(line.length() > 3) {
                    if (line.startsWith("P:")) {
                        pkg.setPackage(StringUtils.removeStart(line, "P:"));
                    } else if (line.startsWith("V:")) {
                        // A version that fails to parse leaves the previous value, which is null
                        // for a fresh stanza, so that stanza is not saved unless another V: line
                        // parses.
                        try {
                            pkg.setVersion(Version.newVersion(StringUtils.removeStart(line, "V:")));
                        } catch (Exception e) {
                            log.warn("could not parse package version '{}'. skipping", line.substring(2), e);
                        }
                    }
                    else if (line.startsWith("o:")) {
                        // the origin line replaces the package name with the source package
                        pkg.setPackage(StringUtils.removeStart(line, "o:"));
                    }
                }

                // A blank line closes the stanza, but the stanza is saved only when both a name
                // and a non-empty version were read; otherwise the same object keeps collecting
                // fields from the next stanza.
                if (line.isEmpty() && StringUtils.isNotEmpty(pkg.getPackage()) &&
                        pkg.getVersion() != null && StringUtils.isNotEmpty(pkg.getVersion().toString())) {

                    // save package
                    pkg.setInBase(f.isInBase());
                    // Name "musl" with version "1.2.3" gives the key "musl#1.2.3"; a later stanza
                    // with the same key replaces this one.
                    packagesMap.put(pkg.getPackage() + "#" + pkg.getVersion().toString(), pkg);

                    // new package
                    pkg = new FeatureVersion();
                }
            }

            // Saves the last stanza when the file does not end with a blank line.
            if (StringUtils.isNotEmpty(pkg.getPackage()) &&
                    pkg.getVersion() != null && StringUtils.isNotEmpty(pkg.getVersion().toString())) {
                // save package
                pkg.setInBase(f.isInBase());
                packagesMap.put(pkg.getPackage() + "#" + pkg.getVersion().toString(), pkg);
            }

        }
        return new ArrayList<>(packagesMap.values());
    }

    /**
     * Walks every entry because status.d holds one file per package, so a single key lookup cannot
     * find them all.
     */
    private static List<FeatureVersion> detectDPKG(Map<String, FeatureFile> files) {
        String dpkgPackageFile = CustomUtils.normalizePathSeparators("var/lib/dpkg/status");
        String dpkgPackageDir = CustomUtils.normalizePathSeparators("var/lib/dpkg/status.d/");

        Map<String, FeatureVersion> packagesMap = new HashMap<>();

        // packages listed in the status file need an installed status,
        // files under status.d are taken as installed
        for (Map.Entry<String, FeatureFile> entry : files.entrySet()) {
            String name = entry.getKey();
            FeatureFile file = entry.getValue();

            if (name.equals(dpkgPackageFile)) {
                parseDPKGFeatureFile(packagesMap, new String(file.getData()), file.isInBase(), false);
            } else if (name.startsWith(dpkgPackageDir)) {
                parseDPKGFeatureFile(packagesMap, new String(file.getData()), file.isInBase(), true);
            }
        }

        return new ArrayList<>(packagesMap.values());
    }

    /**
     * Splits the text into blank-line-separated stanzas and collects Package, Status, Source and
     * Version into a DpkgPackage. Each finished stanza goes to addDPKGFeature, which decides
     * whether it is stored.
     */
    private static void parseDPKGFeatureFile(
            Map<String, FeatureVersion> packagesMap, String fileContent, boolean inBase, boolean installed
    ) {
        DpkgPackage pkg = new DpkgPackage();

        try (Scanner scanner = new Scanner(fileContent)){
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.startsWith("Package: ")) {
                    pkg.setPkgName(StringUtils.trim(StringUtils.removeStart(line, "Package: ")));
                } else if (line.startsWith("Status: ")) {
                    pkg.setStatus(StringUtils.trim(StringUtils.removeStart(line, "Status: ")));
                } else if (line.startsWith("Source: ")) {
                    // A parenthesised source version wins over the Version line whichever comes
                    // first, because the Version branch below only fills an empty version.
                    Matcher m = DPKG_SRC_CAPTURE_REGEXP.matcher(line);
                    if (m.find()) {
                        pkg.setSource(m.group(1).trim());
                        if (m.group(3) != null) {
                            try {
                                // The version is parsed and turned back into text, so the stored
                                // string is Version's normal form and a value that fails to parse
                                // is never stored.
                                pkg.setVersion(Version.newVersion(m.group(3).trim()).toString());
                            } catch (Exception e) {
                                log.warn("could not parse package version '{}'. skipping", line.substring(1), e);
                            }
                        }
                    }
                } else if (line.startsWith("Version: ")) {
                    if (StringUtils.isEmpty(pkg.getVersion())) {
                        try {
                            pkg.setVersion(Version.newVersion(StringUtils.removeStart(line, "Version: ")).toString());
                        } catch (Exception e) {
                            log.warn("could not parse package version '{}'. skipping", line.substring(1), e);
                        }
                    }
                } else if (line.isEmpty()) {
                    // The fresh object keeps one stanza's fields from leaking into the next.
                    addDPKGFeature(packagesMap, pkg, inBase, installed);
                    pkg = new DpkgPackage();
                }
            }
        }

        // Flushes the final stanza when the text has no trailing blank line; an empty object adds
        // nothing here because addDPKGFeature needs a version.
        addDPKGFeature(packagesMap, pkg, inBase, installed);
    }

    private static void addDPKGFeature(
            Map<String, FeatureVersion> packagesMap, DpkgPackage pkg, boolean inBase, boolean installed
    ) {
        // Requires a version and at least one of the binary name or the source name.
        if ((StringUtils.isNotEmpty(pkg.getPkgName()) || StringUtils.isNotEmpty(pkg.getSource()))
                && StringUtils.isNotEmpty(pkg.getVersion())) {

            // With both names set the result is "source/binary", so source "glibc" and package
            // "libc6" give "glibc/libc6"; with only one set, that one is used.
            String name = (StringUtils.isNotEmpty(pkg.getPkgName()) && StringUtils.isNotEmpty(pkg.getSource())) ? pkg.getSource() + "/" + pkg.getPkgName() : StringUtils.isNotEmpty(pkg.getSource()) ? pkg.getSource() : pkg.getPkgName();
            Version ver = Version.newVersion(pkg.getVersion());
            FeatureVersion fv = new FeatureVersion(name, ver, inBase);

            // we only care about installed packages
            if (installed || StringUtils.contains(pkg.getStatus(), INSTALLED_STATUS)) {
                // save the package
                packagesMap.put(fv.getPackage() + "#" + fv.getVersion().toString(), fv);
            }
        }
    }

    /**
     * Lines that do not match are ignored, and names are lower-cased, so "Flask (2.0.1)" and
     * "flask (2.0.1)" collapse into one entry.
     */
    private static List<FeatureVersion> detectOthers(Map<String, FeatureFile> files) {
        // extra modules are listed one per line as "name (version)"
        FeatureFile f = files.get("others_modules");

        if (f == null) {
            return Collections.emptyList();
        }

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
                    } catch (IllegalArgumentException e) {
                        log.warn("could not parse package version '{}': {}. skipping", m.group(2), e.getMessage(), e);
                        continue;
                    }
                    pkg.setInBase(f.isInBase());

                    // save package
                    packagesMap.put(pkg.getPackage() + "#" + pkg.getVersion().toString(), pkg);
                }


            }
        }
        return new ArrayList<>(packagesMap.values());
    }

    /**
     * Identifies the detected operating system as "os:version", with an optional RHEL version
     * taken from os-release.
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
     * Holds one dpkg stanza while it is parsed; the version is kept as text in Version's normal
     * form.
     */
    public static class DpkgPackage{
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
