/*
 * Finds application package metadata in an unpacked container image and turns it into AppPackage
 * records, grouped in the shared pkgs map under the image-relative name of the file that produced
 * them. A caller first uses the static isAppsPkgFile to decide whether a path is worth handing
 * over. It then calls extractAppPkg, which sends the file to one parser per ecosystem: npm
 * package.json, Java archives, Python egg/dist-info, Ruby gemspec, .NET deps.json, WordPress
 * version.php, PHP composer.lock, R DESCRIPTION or Go executables. The replace flag decides
 * whether a name already in pkgs is parsed again, and getPkgs exposes the map itself once scanning
 * is done.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import com.telralix.insight.scan.container.image.ContainerImageScanException;
import com.telralix.insight.scan.container.image.CustomUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Apps {
    private static final Logger log = LoggerFactory.getLogger(Apps.class);

    /**
     * A Node package file must contain this directory name anywhere in its path, not only as its
     * parent.
     */
    private static final Set<String> NODE_MODULES = Collections.singleton("node_modules");

    private static final String NODE_PACKAGE = "package.json";
    /**
     * .NET dependency files larger than 10 MiB are skipped before any JSON parsing.
     */
    private static final long DOTNET_DEPS_MAX_SIZE = 10 * 1024 * 1024;

    /**
     * WordPress version.php files larger than 4 KiB are skipped before being read.
     */
    private static final long WP_VERSION_MAX_SIZE = 4 * 1024;

    private static final String WP_NAME = "Wordpress";

    private static final String WP_VER_FILE_SUFFIX = "wp-includes/version.php";

    /**
     * The leading slash means a bare "composer.lock" with no directory part does not match; only
     * one found inside some directory does.
     */
    private static final String COMPOSER_FILE = "/composer.lock";

    private static final String RLANG = "r";
    private static final String R_DESC_FILE_NAME = "DESCRIPTION";
    /**
     * The R library prefixes have no leading slash, so R detection only works when filenames are
     * relative to the image root.
     */
    private static final String R_DEFAULT_PATH = "usr/lib/R/library/";
    private static final String R_DEFAULT_PATH2 = "usr/local/lib/R/library/";
    private static final String R_REPOSITORY_PATH = "usr/local/lib/R/site-library/";

    private static final String PYTHON = "python";
    /**
     * Group 1 is the name and group 2 the version, taken from the last path element; for
     * "/requests-2.31.0.dist-info/WHEEL" backtracking leaves name "requests" and version "2.31.0".
     */
    private static final Pattern PYTHON_PATTERN = Pattern.compile(
            "/([a-zA-Z0-9_\\.]+)-([a-zA-Z0-9\\.]+)[\\-a-zA-Z0-9\\.]*\\.(egg-info/PKG-INFO|dist-info/WHEEL)$");

    private static final String RUBY = "ruby";
    /**
     * The name group allows hyphens and backtracks to the last hyphen before a version made only
     * of digits and dots, so "/net-http-0.3.2.gemspec" yields name "net-http" and version "0.3.2".
     */
    private static final Pattern RUBY_PATTERN = Pattern.compile("/([a-zA-Z0-9_\\-]+)-([0-9\\.]+)\\.gemspec$");

    private static final String NODE_JS = "npm";
    private static final String JAR = "jar";
    /**
     * The top-level archive is depth 0 and archives nested in it are opened at depth 1; archives
     * found inside those are skipped.
     */
    private static final int JAR_MAX_DEPTH = 2;
    private static final String JAVA_POM_PROPERTY = "pom.properties";
    private static final String JAVA_POM_GROUP_ID = "groupId=";
    private static final String JAVA_POM_ARTIFACT_ID = "artifactId=";
    private static final String JAVA_POM_VERSION = "version=";
    private static final String JAVA_MANIFEST = "MANIFEST.MF";
    /**
     * Only lines that are not continuation lines (those starting with a space) count toward this
     * limit.
     */
    private static final int JAVA_MANIFEST_MAX_LINES = 20;
    private static final String JAVA_MANIFEST_IMPL_VENDOR_ID = "Implementation-Vendor-Id:";
    private static final String JAVA_MANIFEST_IMPL_VERSION = "Implementation-Version:";
    private static final String JAVA_MANIFEST_IMPL_TITLE = "Implementation-Title:";
    private static final String JAVA_MANIFEST_BUNDLE_VENDOR = "Bundle-Vendor:";
    private static final String JAVA_MANIFEST_BUNDLE_VERSION = "Bundle-Version:";
    private static final String JAVA_MANIFEST_BUNDLE_SYM_NAME = "Bundle-SymbolicName:";
    private static final String JAVA_MANIFEST_BUNDLE_NAME = "Bundle-Name:";
    private static final String GOLANG = "golang";

    /**
     * Most parsers key by the filename passed to extractAppPkg; Java results are keyed by the
     * archive label instead, which equals that filename for the outer archive and is "outer:inner"
     * for nested ones.
     */
    private final Map<String, List<AppPackage>> pkgs = new HashMap<>();

    /**
     * When false, a filename already present in pkgs is not parsed again.
     */
    private final boolean replace;

    public Apps(boolean replace) {
        this.replace = replace;
    }

    /**
     * Every check except Go works on the name alone; the Go check opens the file at fullPath.
     * Because it is evaluated last, a file is only read when all name-based checks have failed.
     */
    public static boolean isAppsPkgFile(String filename, String fullPath) {
        return isNodejs(filename) ||
                isJava(filename) ||
                isPython(filename) ||
                isRuby(filename) ||
                isDotNet(filename) ||
                isWordpress(filename) ||
                isPhpComposer(filename) ||
                isRlangPackage(filename) ||
                isGolang(fullPath);
    }

    private static boolean isNodejs(String filename) {
        // Any name ending in "package.json" qualifies once a node_modules segment appears
        // somewhere earlier in the path.
        return NODE_MODULES.stream().anyMatch(filename::contains) && filename.endsWith(NODE_PACKAGE);
    }

    private static boolean isJava(String filename) {
        return filename.endsWith(".war") || filename.endsWith(".jar") || filename.endsWith(".ear");
    }

    private static boolean isPython(String filename) {
        return PYTHON_PATTERN.matcher(filename).find();
    }

    private static boolean isRuby(String filename) {
        return RUBY_PATTERN.matcher(filename).find();
    }

    private static boolean isDotNet(String filename) {
        return filename.endsWith(".deps.json");
    }

    private static boolean isWordpress(String filename) {
        return filename.endsWith(WP_VER_FILE_SUFFIX);
    }

    private static boolean isPhpComposer(String filename) {
        return filename.endsWith(COMPOSER_FILE);
    }

    /**
     * Both conditions are required: the name must end with DESCRIPTION and begin with one of the
     * three relative R library prefixes.
     */
    public static boolean isRlangPackage(String filename) {
        if (!filename.endsWith(R_DESC_FILE_NAME)) {
            return false;
        }
        return filename.startsWith(R_DEFAULT_PATH) ||
                filename.startsWith(R_REPOSITORY_PATH) ||
                filename.startsWith(R_DEFAULT_PATH2);
    }

    /**
     * Returns true only for a regular, executable file from which Golang.readRawBuildInfo can read
     * build information without throwing. The inner catch returns false quietly so ordinary non-Go
     * executables produce no error log; the outer catch covers path and file-system failures.
     */
    private static boolean isGolang(String fullPath) {
        try {
            Path path = Paths.get(fullPath);
            if (!Files.isRegularFile(path) || !Files.isExecutable(path)) {
                return false;
            }
            try {
                Golang.readRawBuildInfo(path, true);
            } catch (Exception e) {
                return false;
            }
            return true;
        } catch (Exception e) {
            log.error("Error checking if file is a Go executable", e);
            return false;
        }
    }

    /**
     * Returns the live map, so later extractAppPkg calls remain visible to whoever holds it.
     */
    public Map<String, List<AppPackage>> getPkgs() {
        return pkgs;
    }

    /**
     * Dispatch follows the same order as isAppsPkgFile, but the final branch treats any unmatched
     * name as a Go binary without checking first. Callers should therefore only pass names that
     * isAppsPkgFile accepted. Any exception from a parser is logged here and stops only this file.
     */
    public void extractAppPkg(String filename, String fullpath, Path imgDir) {
        if (pkgs.containsKey(filename) && !replace) {
            return;
        }
        try {
            if (isNodejs(filename)) {
                parseNodePackage(filename, fullpath);
            } else if (isJava(filename)) {
                // The dedup set is shared by the whole recursion over this archive and its nested
                // archives, and the outer ZipFile stays open until that recursion returns.
                try (ZipFile zipFile = new ZipFile(fullpath)) {
                    Set<String> dedup = new HashSet<>();
                    parseJarPackage(zipFile, filename, filename, fullpath, 0, dedup, imgDir);
                }
            } else if (isPython(filename)) {
                parsePythonPackage(filename);
            } else if (isRuby(filename)) {
                parseRubyPackage(filename);
            } else if (isDotNet(filename)) {
                parseDotNetPackage(filename, fullpath);
            } else if (isWordpress(filename)) {
                parseWordpressPackage(filename, fullpath);
            } else if (isPhpComposer(filename)) {
                parsePhpComposerJson(filename, fullpath);
            } else if (isRlangPackage(filename)) {
                parseRLangPackage(filename, fullpath);
            } else {
                parseGolangPackage(filename, fullpath);
            }
        } catch (Exception e) {
            log.error("Error extracting app package", e);
        }
    }

    /**
     * Scans lines instead of parsing JSON and takes values only from trimmed lines that begin with
     * the "name" or "version" key. A package is recorded only when both are non-blank.
     */
    private void parseNodePackage(String filename, String fullpath) {
        String version = null;
        String name = null;

        try (BufferedReader reader = new BufferedReader(new FileReader(fullpath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // For the line "\"version\": \"4.17.21\"," start lands just past the opening quote
                // of the value and end on the last quote, so the trailing comma is dropped and
                // "4.17.21" is kept.
                if (line.startsWith("\"version\":")) {
                    int start = line.indexOf("\"version\": \"") + "\"version\": \"".length();
                    int end = line.lastIndexOf("\"");
                    if (end > start) {
                        version = line.substring(start, end);
                    }
                } else if (line.startsWith("\"name\": \"")) {
                    int start = line.indexOf("\"name\": \"") + "\"name\": \"".length();
                    int end = line.lastIndexOf("\"");
                    if (end > start) {
                        name = line.substring(start, end);
                    }
                }
                // Until both values are found, a later matching line overwrites an earlier one;
                // once both are set, reading stops.
                if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(version)) {
                    break;
                }
            }
        } catch (IOException e) {
            log.error("Failed to read file: {}", fullpath, e);
            return;
        }

        if (StringUtils.isBlank(name) || StringUtils.isBlank(version)) {
            return;
        }

        AppPackage pkg = new AppPackage(NODE_JS, name, version, filename);
        // Replaces any earlier list stored under this filename.
        pkgs.put(filename, newAppPackageList(pkg));
    }

    /**
     * Walks every entry of one archive and builds this level's packages in a local map, which is
     * merged into pkgs at the end with putAll. Nested archives are copied to a temporary directory
     * under imgDir and parsed recursively, and each recursion merges its own entries under its own
     * label.
     */
    void parseJarPackage(ZipFile zipFile, String origJar, String filename, String fullpath, int depth, Set<String> dedup, Path imgDir) {
        Path tempDir;
        try {
            tempDir = CustomUtils.createTempDirectory(imgDir, "");
        } catch (ContainerImageScanException e) {
            log.error("Unable to create temp dir for {}", fullpath, e);
            return;
        }
        // The label names where a package came from, e.g. origJar "app/app.war" with entry
        // "WEB-INF/lib/guava.jar" at depth 1 gives "app/app.war:WEB-INF/lib/guava.jar".
        String path = origJar;
        if (depth > 0) {
            path = origJar + ":" + filename;
        }
        Map<String, List<AppPackage>> packagesMap = new HashMap<>();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (entry.isDirectory()) {
                continue;
            }
            if (isJava(entry.getName())) {
                // Stops descent at JAR_MAX_DEPTH, so only one level of nesting is opened.
                if (depth + 1 >= JAR_MAX_DEPTH) {
                    continue;
                }
                try (InputStream jarFile = zipFile.getInputStream(entry))
                {
                    // Only the entry's base name is kept. If two nested archives share a base
                    // name, the second Files.copy throws an IOException, which is logged below,
                    // and that entry is skipped.
                    Path dstPath = tempDir.resolve(Paths.get(entry.getName()).getFileName());
                    Files.copy(jarFile, dstPath);
                    // ZipFile needs a file on disk, which is why the nested stream is copied out
                    // first.
                    try (ZipFile jarReader = new ZipFile(dstPath.toFile())) {
                        parseJarPackage(jarReader, origJar, entry.getName(), dstPath.toString(), depth + 1, dedup, imgDir);
                    }
                } catch (IOException e) {
                    log.error("Error processing file {}", filename, e);
                }
            } else if (entry.getName().endsWith(JAVA_POM_PROPERTY)) {
                // One archive can hold several pom.properties files, and each valid one adds a
                // package under the same label.
                parseJavaPomProperties(entry, zipFile, path, packagesMap, dedup);
            } else if (entry.getName().endsWith(JAVA_MANIFEST)) {
                parseJavaManifest(entry, zipFile, path, packagesMap, dedup);
            }
        }
        pkgs.putAll(packagesMap);
    }

    /**
     * Reads key=value lines until groupId, version and artifactId have all been seen, then records
     * "groupId:artifactId". For example, "com.google.guava" and "guava" give the module
     * "com.google.guava:guava". Nothing is recorded if any value is blank or the artifactId is
     * literally "jar".
     */
    void parseJavaPomProperties(ZipEntry entry, ZipFile zipFile, String path, Map<String, List<AppPackage>> packagesMap, Set<String> dedup) {
        String line;
        String groupId = null;
        String version = null;
        String artifactId = null;
        try (InputStream inputStream = zipFile.getInputStream(entry);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(JAVA_POM_GROUP_ID)) {
                    groupId = line.substring(JAVA_POM_GROUP_ID.length()).trim();
                } else if (line.startsWith(JAVA_POM_VERSION)) {
                    version = line.substring(JAVA_POM_VERSION.length()).trim();
                } else if (line.startsWith(JAVA_POM_ARTIFACT_ID)) {
                    artifactId = line.substring(JAVA_POM_ARTIFACT_ID.length()).trim();
                }
                if (StringUtils.isNoneBlank(groupId, version, artifactId)) {
                    break;
                }
            }
        } catch (IOException e) {
            log.error("Open pom property fail for {}", entry.getName(), e);
            return;
        }

        if (StringUtils.isAnyBlank(groupId, version, artifactId) || JAR.equals(artifactId)) {
            log.info("Missing artifactId, groupId, or version for {}", path);
            return;
        }

        AppPackage pkg = new AppPackage(JAR, String.format("%s:%s", groupId, artifactId), version, path);
        String key = String.format("%s-%s-%s", pkg.getFileName(), pkg.getModuleName(), pkg.getVersion());
        // The key combines the package's file name, module name and version, so a pom.properties
        // and a manifest that describe the same coordinates for the same label produce only one
        // entry.
        if (dedup.add(key)) {
            packagesMap.computeIfAbsent(path, k -> new ArrayList<>()).add(pkg);
        }
    }

    /**
     * Returns the map it was given, after adding at most one manifest-derived package; any
     * exception while reading is logged and leaves the map unchanged.
     */
    Map<String, List<AppPackage>> parseJavaManifest(ZipEntry entry, ZipFile zipFile, String path, Map<String, List<AppPackage>> packagesMap, Set<String> dedup) {
        try (InputStream inputStream = zipFile.getInputStream(entry);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            AppPackage pkg = parseJavaJarManifestFile(path, reader);
            if (pkg != null) {
                String key = String.format("%s-%s-%s", pkg.getFileName(), pkg.getModuleName(), pkg.getVersion());
                if (dedup.add(key)) {
                    packagesMap.computeIfAbsent(path, k -> new ArrayList<>()).add(pkg);
                }
            }
        } catch (Exception e) {
            log.error("Open manifest file fail for {}", entry.getName(), e);
        }
        return packagesMap;
    }

    /**
     * Reads the manifest's main section and returns a package, or null when no usable title or
     * version is found. Implementation-* values take precedence over Bundle-* values for vendor
     * and title through the vendorSet and titleSet flags, whichever order the lines appear in.
     * Version has no such flag, so the last version line read wins.
     */
    AppPackage parseJavaJarManifestFile(String path, BufferedReader reader) throws IOException {
        String line;
        String vendorId = null;
        String version = null;
        String title = null;
        String symName = null;
        boolean vendorSet = false;
        boolean titleSet = false;
        int lineCount = 0;
        while ((line = reader.readLine()) != null) {
            // Stop at the end of the main section or after too many non-continuation lines
            if (line.isEmpty() && lineCount > 0 || (!line.startsWith(" ") && ++lineCount > JAVA_MANIFEST_MAX_LINES)) {
                break;
            }
            // Setting vendorSet makes a later Bundle-Vendor line be ignored, and assigning here
            // overwrites any Bundle-Vendor value read earlier.
            if (line.startsWith(JAVA_MANIFEST_IMPL_VENDOR_ID)) {
                vendorId = line.substring(JAVA_MANIFEST_IMPL_VENDOR_ID.length()).trim();
                vendorSet = true;
            } else if (line.startsWith(JAVA_MANIFEST_IMPL_VERSION)) {
                version = line.substring(JAVA_MANIFEST_IMPL_VERSION.length()).trim();
            } else if (line.startsWith(JAVA_MANIFEST_IMPL_TITLE)) {
                title = line.substring(JAVA_MANIFEST_IMPL_TITLE.length()).trim();
                // Keeps only the text before the first semicolon, e.g. "foo;singleton:=true"
                // becomes "foo".
                title = title.split(";")[0];
                titleSet = true;
            } else if (line.startsWith(JAVA_MANIFEST_BUNDLE_VENDOR)) {
                if (!vendorSet) {
                    vendorId = line.substring(JAVA_MANIFEST_BUNDLE_VENDOR.length()).trim();
                }
            } else if (line.startsWith(JAVA_MANIFEST_BUNDLE_VERSION)) {
                version = line.substring(JAVA_MANIFEST_BUNDLE_VERSION.length()).trim();
            } else if (line.startsWith(JAVA_MANIFEST_BUNDLE_SYM_NAME)) {
                symName = line.substring(JAVA_MANIFEST_BUNDLE_SYM_NAME.length()).trim();
            } else if (line.startsWith(JAVA_MANIFEST_BUNDLE_NAME)) {
                if (!titleSet) {
                    title = line.substring(JAVA_MANIFEST_BUNDLE_NAME.length()).trim();
                    title = title.split(";")[0];
                }
            }
            // An early exit needs both Implementation flags and a version; Bundle values alone
            // never end the loop early.
            if (StringUtils.isNotBlank(version) && titleSet && vendorSet) {
                break;
            }
        }

        if (symName != null) {
            // Drops the attributes after the last semicolon, e.g. "org.foo.bar;singleton:=true"
            // becomes "org.foo.bar"; a semicolon in position 0 is left in place.
            int s = symName.lastIndexOf(";");
            if (s > 0) {
                symName = symName.substring(0, s);
            }
            // Two symbolic names get fixed vendor and title values, overriding whatever the
            // manifest supplied.
            if ("org.apache.tomcat-embed-core".equals(symName)) {
                vendorId = "org.apache.tomcat.embed";
                title = "tomcat-embed-core";
            } else if ("org.postgresql.jdbc".equals(symName) && "PostgreSQL JDBC Driver".equals(title)) {
                vendorId = "org.postgresql";
                title = "postgresql";
            } else if (StringUtils.isBlank(vendorId) || vendorId.startsWith("%") || StringUtils.isBlank(title) || title.startsWith("%")) {
                int dot = symName.lastIndexOf(".");
                if (dot > 0) {
                    vendorId = symName.substring(0, dot);
                    title = symName.substring(dot + 1);
                }
            }
        }

        // With no usable vendor the module becomes "jar:<title>".
        if (StringUtils.isBlank(vendorId) || vendorId.startsWith("%")) {
            vendorId = JAR;
        }
        if (StringUtils.isBlank(title) || JAR.equals(title) || StringUtils.isBlank(version)) {
            return null;
        }
        return new AppPackage(JAR, String.format("%s:%s", vendorId, title), version, path);
    }

    /**
     * Takes name and version from the marker file's path alone, without reading the file. Given
     * "lib/requests-2.31.0.dist-info/WHEEL" it records module "python:requests", version "2.31.0"
     * and path "lib/requests-2.31.0", keyed by the full marker filename.
     */
    private void parsePythonPackage(String filename) {
        Matcher matcher = PYTHON_PATTERN.matcher(filename);
        if (!matcher.find()) {
            return;
        }
        String name = matcher.group(1);
        String version = matcher.group(2);

        String pkgPath = filename.replaceAll("\\.egg-info/PKG-INFO$", "").replaceAll("\\.dist-info/WHEEL$", "");
        AppPackage pkg = new AppPackage(PYTHON, PYTHON + ":" + name, version, pkgPath);
        pkgs.put(filename, newAppPackageList(pkg));
    }

    /**
     * Reads name and version from the gemspec file name only, e.g. "/specs/rails-7.0.4.gemspec"
     * gives "ruby:rails" at "7.0.4" with path "/specs/rails-7.0.4".
     */
    private void parseRubyPackage(String filename) {
        Matcher matcher = RUBY_PATTERN.matcher(filename);
        if (!matcher.find()) {
            return;
        }
        String name = matcher.group(1);
        String version = matcher.group(2);

        String pkgPath = filename.replaceAll("\\.gemspec$", "");
        AppPackage pkg = new AppPackage(RUBY, RUBY + ":" + name, version, pkgPath);
        pkgs.put(filename, newAppPackageList(pkg));
    }

    /**
     * Checks the size before deserialising, then stores the packages only when at least one was
     * found, so an empty result leaves any earlier entry in place.
     */
    private void parseDotNetPackage(String filename, String fullpath) {
        Path path = Paths.get(fullpath);
        try {
            if (Files.size(path) > DOTNET_DEPS_MAX_SIZE) {
                log.error("File size too large: {}, max size: {}", fullpath, DOTNET_DEPS_MAX_SIZE);
                return;
            }
        } catch (IOException e) {
            log.error("Failed to stat file: {}", fullpath, e);
            return;
        }

        DotNetPackage dotnetPackage;
        try {
            dotnetPackage = CustomUtils.readJsonValue(Files.newInputStream(path), DotNetPackage.class);
        } catch (IOException e) {
            log.error("Failed to read or unmarshal file: {}", fullpath, e);
            return;
        }

        List<AppPackage> packages = parseDotNetJsonData(filename, fullpath, dotnetPackage);
        if (!packages.isEmpty()) {
            pkgs.put(filename, packages);
        }
    }

    /**
     * Chooses the target map named by the runtime section, then records both the dependencies
     * listed under each target entry and the entry itself. Duplicates are removed by
     * ".NET:name-version" across the whole file.
     */
    private List<AppPackage> parseDotNetJsonData(String filename, String fullpath, DotNetPackage dotnetPackage) {
        Set<String> dedup = new HashSet<>();
        List<AppPackage> packages = new ArrayList<>();

        Map<String, DotNetPackage.DotNetDependency> targets = dotnetPackage.getTargets().get(dotnetPackage.getRuntime().getName());
        if (targets != null) {
            for (Map.Entry<String, DotNetPackage.DotNetDependency> targetEntry : targets.entrySet()) {
                String target = targetEntry.getKey();
                DotNetPackage.DotNetDependency dependency = targetEntry.getValue();
                for (Map.Entry<String, String> depEntry : dependency.getDependencies().entrySet()) {
                    String app = depEntry.getKey();
                    String version = depEntry.getValue();

                    String key = String.format("%s-%s", ".NET:" + app, version);
                    if (dedup.add(key)) {
                        AppPackage pkg = new AppPackage(".NET", ".NET:" + app, version, filename);
                        packages.add(pkg);
                    }
                }

                // A target key such as "Newtonsoft.Json/13.0.1" yields module
                // ".NET:Newtonsoft.Json" with version "13.0.1".
                String[] nameVersion = splitDotNetModuleNameVersion(target);
                if (StringUtils.isNoneBlank(nameVersion[0], nameVersion[1])) {
                    String key = String.format("%s-%s", ".NET:" + nameVersion[0], nameVersion[1]);
                    if (dedup.add(key)) {
                        AppPackage pkg = new AppPackage(".NET", ".NET:" + nameVersion[0], nameVersion[1], filename);
                        packages.add(pkg);
                    }
                } else {
                    log.error("Failed to determine .Net ModuleName: target: {}, filename: {}, fullpath: {}", target, filename, fullpath);
                }
            }
        }
        return packages;
    }

    /**
     * Only a key with exactly one slash is accepted; "a/b/c" or a key with no slash gives a blank
     * pair, which the caller logs.
     */
    private String[] splitDotNetModuleNameVersion(String input) {
        String[] splits = input.split("/");
        if (splits.length == 2) {
            return splits;
        }
        return new String[]{"", ""};
    }

    /**
     * Records WordPress under the first line that assigns $wp_version a quoted value.
     */
    private void parseWordpressPackage(String filename, String fullpath) {
        Path path = Paths.get(fullpath);
        try {
            if (Files.size(path) > WP_VERSION_MAX_SIZE) {
                log.error("File size too large: {}, max size: {}", fullpath, WP_VERSION_MAX_SIZE);
                return;
            }
        } catch (IOException e) {
            log.error("Failed to stat file: {}", fullpath, e);
            return;
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(fullpath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The prefix must start the line exactly, so an indented assignment is not
                // recognised.
                if (!StringUtils.startsWith(line, "$wp_version = '")) {
                    continue;
                }
                // The prefix is 15 characters long; for "$wp_version = '6.4.2';" end is the last
                // quote, which yields "6.4.2".
                int start = "$wp_version = '".length();
                int end = StringUtils.lastIndexOf(line, "'");
                if (end <= start) {
                    continue;
                }

                String version = StringUtils.substring(line, start, end);
                AppPackage pkg = new AppPackage(WP_NAME, WP_NAME, version, filename);
                pkgs.put(filename, newAppPackageList(pkg));
                break;
            }
        } catch (IOException e) {
            log.error("Failed to read file: {}", fullpath, e);
        }
    }

    /**
     * Rebuilds the entry for this filename from scratch, adding one "php:" package per locked
     * package. An empty package list therefore leaves no entry at all.
     */
    private void parsePhpComposerJson(String filename, String fullpath) {
        Path path = Paths.get(fullpath);
        ComposerLock composerLock;
        try {
            composerLock = CustomUtils.readJsonValue(Files.newInputStream(path), ComposerLock.class);
        } catch (IOException e) {
            log.error("Failed to read or unmarshal file: {}", fullpath, e);
            return;
        }
        pkgs.remove(filename);
        for (ComposerLock.ComposerPackage composerPackage : composerLock.getPackages()) {
            // Keeps the part after the last slash, e.g. "monolog/monolog" becomes "monolog"; a
            // name without a slash gives an empty string, so the module is just "php:".
            String packageName = StringUtils.substringAfterLast(composerPackage.getName(), "/");
            AppPackage appPackage = new AppPackage("php", "php:" + packageName, composerPackage.getVersion(), filename);
            // Appends to the list started earlier in this loop for this filename, which is why
            // lists must stay mutable.
            if (!pkgs.containsKey(filename)) {
                pkgs.put(filename, newAppPackageList(appPackage));
            } else {
                pkgs.get(filename).add(appPackage);
            }
        }
    }

    /**
     * Reads the whole DESCRIPTION file, so the last Package, Version or Repository line wins. The
     * module name is lowercased and prefixed with the repository when one is present, e.g.
     * Repository "CRAN" and Package "ggplot2" give "cran-ggplot2". A package is recorded even when
     * no version was found.
     */
    private void parseRLangPackage(String filename, String fullpath) {
        Path path = Paths.get(fullpath);
        if (!Files.exists(path)) {
            log.error("Failed to stat file: {}", fullpath);
            return;
        }

        String name = null;
        String version = null;
        String repository = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(fullpath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("Package: ")) {
                    name = line.substring("Package: ".length()).trim();
                } else if (line.startsWith("Version: ")) {
                    version = line.substring("Version: ".length()).trim();
                } else if (line.startsWith("Repository:")) {
                    repository = line.substring("Repository: ".length()).trim();
                }
            }
        } catch (IOException e) {
            log.error("Failed to read file: {}", fullpath, e);
            return;
        }

        if (StringUtils.isNotBlank(name)) {
            String rname = StringUtils.isBlank(repository) ? name : repository + "-" + name;
            AppPackage pkg = new AppPackage(RLANG, rname.toLowerCase(), version, filename);
            pkgs.put(filename, newAppPackageList(pkg));
        }
    }

    /**
     * Records the dependencies from the binary's embedded module information; the main module
     * itself is not added. A replaced dependency is reported under its replacement's path and
     * version, and a leading "v" is dropped, so "v1.2.3" becomes "1.2.3". An empty dependency list
     * still replaces any earlier entry with an empty list.
     */
    private void parseGolangPackage(String filename, String fullpath) {
        Path path = Paths.get(fullpath);
        if (!Files.exists(path)) {
            log.error("Failed to stat file: {}", fullpath);
            return;
        }
        File file = path.toFile();
        if (!file.canExecute()) {
            log.error("File is not executable: {}", fullpath);
            return;
        }

        try {
            Golang.RawBuildInfo rawbuildInfo = Golang.readRawBuildInfo(path, false);
            // A null result means there is no build information to report, so nothing is recorded
            // and no error is logged.
            if (rawbuildInfo == null) {
                return;
            }
            GoBuild.BuildInfo bi = GoBuild.parseBuildInfo(rawbuildInfo.getModule());
            if (bi == null) {
                log.error("Failed to parse build info: {}", fullpath);
                return;
            }
            List<AppPackage> packages = new ArrayList<>();
            for (GoBuild.Module m : bi.deps) {
                if (m.replace != null) {
                    m = m.replace;
                }
                AppPackage pkg = new AppPackage(GOLANG, String.format("go:%s", m.path),
                        m.version.replaceFirst("^v", ""), filename);
                packages.add(pkg);
            }
            pkgs.put(filename, packages);
        } catch (Exception e) {
            log.error("Failed to read file: {}", fullpath, e);
        }
    }

    /**
     * Returns a mutable ArrayList because some callers append to the stored list later.
     */
    private List<AppPackage> newAppPackageList(AppPackage... appPackages) {
        List<AppPackage> appPackageList = new ArrayList<>();
        Collections.addAll(appPackageList, appPackages);
        return appPackageList;
    }
}
