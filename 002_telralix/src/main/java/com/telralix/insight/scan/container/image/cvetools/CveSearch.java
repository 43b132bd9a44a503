/*
 * Connects to an image registry, downloads a remote image's layers and builds a ScanResult listing
 * the OS packages and application modules found in them. The public constructor parses the image
 * reference, builds an authenticated RegistryClient and then creates a temporary directory for
 * layers. scanImage fetches image info, downloads the layers, merges their package files and app
 * entries with earlier layers taking precedence, and passes them to doScan. doScan runs
 * getFeatures, which detects the namespace and turns nginx, openssl and busybox packages into app
 * entries, then startScan, which maps the namespace to a database number through os2DB.
 * feature2Module converts the collected features and apps into the result's modules.
 */
package com.telralix.insight.scan.container.image.cvetools;

import com.google.cloud.tools.jib.api.Credential;
import com.google.cloud.tools.jib.api.ImageReference;
import com.google.cloud.tools.jib.api.InvalidImageReferenceException;
import com.google.cloud.tools.jib.api.LogEvent;
import com.google.cloud.tools.jib.api.RegistryAuthenticationFailedException;
import com.google.cloud.tools.jib.api.RegistryException;
import com.google.cloud.tools.jib.event.EventHandlers;
import com.google.cloud.tools.jib.http.FailoverHttpClient;
import com.google.cloud.tools.jib.registry.RegistryClient;
import com.google.common.net.HostAndPort;
import com.google.common.net.InetAddresses;
import com.telralix.insight.scan.container.image.ContainerImageScanException;
import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.detectors.AppFeatureVersion;
import com.telralix.insight.scan.container.image.detectors.FeatureFile;
import com.telralix.insight.scan.container.image.detectors.FeatureVersion;
import com.telralix.insight.scan.container.image.detectors.Features;
import com.telralix.insight.scan.container.image.detectors.NamespaceDetector;
import com.telralix.insight.scan.container.image.vendor.neuvector.share.ScanResult;
import com.telralix.insight.scan.container.image.vendor.neuvector.share.scan.AppPackage;
import com.telralix.insight.scan.container.image.vendor.neuvector.share.scan.ImageInfo;
import com.telralix.insight.scan.container.image.vendor.neuvector.share.scan.Registry;
import com.telralix.insight.scan.container.image.vendor.neuvector.share.scan.ScanUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance is bound to one image reference, registry client and download directory, all fixed
 * at construction.
 */
public class CveSearch {

    /**
     * Discards the log events from Jib
     */
    private static final Consumer<LogEvent> NOOP_LOG_EVENT_CONSUMER = (ignored) -> {};
    private final static Logger log = LoggerFactory.getLogger(CveSearch.class);
    /**
     * Regex for release
     */
    private static final Pattern RELEASE_REGEXP = Pattern.compile("^([a-z-]+):([0-9.]+)");

    /**
     * Its registry and repository feed both the registry client and the registry and repository
     * fields of the result.
     */
    private final ImageReference imageReference;
    private final RegistryClient registryClient;
    /**
     * Temporary directory that layers are downloaded into; scanImage resolves each layer's
     * sanitized id inside it to build the file map.
     */
    private final Path imagesDirectory;

    /**
     * init
     *
     * @throws ContainerImageScanException
     */
    public CveSearch(String registry, String imageReferenceName, String registryUsername, String registryPassword)
            throws ContainerImageScanException {

        try {
            // With a blank registry the name is parsed alone, so ImageReference applies its own
            // default registry; with registry "myreg:5000" and name "app:1" the parsed text is
            // "myreg:5000/app:1".
            String reference = StringUtils.isNotBlank(registry) ? registry + "/" + imageReferenceName : imageReferenceName;
            imageReference = ImageReference.parse(reference);
            // Plain HTTP and unverified TLS are tried only for a registry on this machine.
            String registryHost = HostAndPort.fromString(imageReference.getRegistry()).getHost();
            boolean loopbackRegistry = "localhost".equalsIgnoreCase(registryHost)
                    || (InetAddresses.isInetAddress(registryHost) && InetAddresses.forString(registryHost).isLoopbackAddress());
            // A blank username gives a null credential and an anonymous pull; the false argument
            // to FailoverHttpClient keeps credentials from being sent over plain HTTP.
            registryClient = RegistryClient
                    .factory(EventHandlers.NONE,
                            imageReference.getRegistry(),
                            imageReference.getRepository(),
                            new FailoverHttpClient(loopbackRegistry, false, NOOP_LOG_EVENT_CONSUMER))
                    .setCredential(StringUtils.isNotBlank(registryUsername)
                            ? Credential.from(registryUsername, registryPassword)
                            : null)
                    .newRegistryClient();
            // Authenticating here makes bad credentials or an unreachable registry fail at
            // construction, turned into error codes by the catches below.
            registryClient.doPullBearerAuth();
        } catch (InvalidImageReferenceException e) {
            // RegistryAuthenticationFailedException is a subclass of RegistryException, so its
            // catch must come before the combined IOException and RegistryException catch or it
            // would never be reached.
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_ARGUMENT, e);
        } catch (RegistryAuthenticationFailedException e) {
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_AUTHENTICATION, e);
        } catch (IOException | RegistryException e) {
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_NETWORK, e);
        }

        // The directory is created only after registry access succeeds, so a failed construction
        // leaves no directory behind.
        imagesDirectory = CustomUtils.createTempDirectory("container-images");
    }

    /**
     * Dependency injection constructor
     *
     * @throws InvalidImageReferenceException
     */
    CveSearch(String registry, String imageReferenceName, RegistryClient mockedClient, Path path)
            throws InvalidImageReferenceException {
        // Composes the reference like the public constructor but makes no network call and creates
        // no directory; the caller supplies the client and the download path.
        String reference = StringUtils.isNotBlank(registry) ? registry + "/" + imageReferenceName : imageReferenceName;
        imageReference = ImageReference.parse(reference);
        registryClient = mockedClient;
        imagesDirectory = path;
    }

    /**
     * scan api. Scans a remote image
     *
     * @throws ContainerImageScanException
     */
    public ScanResult scanImage() throws ContainerImageScanException {
        ScanResult result = new ScanResult();
        result.setProvider(ScanResult.ScanProvider.Neuvector);
        result.setError(ScanResult.ScanErrorCode.SCAN_ERR_NONE);

        result.setRegistry(imageReference.getRegistry());
        result.setRepository(imageReference.getRepository());
        // The tag is set only when the reference carries one; a digest-only reference leaves it
        // unset.
        imageReference.getTag().ifPresent(result::setTag);

        result.setLayers(new ArrayList<>());
        result.setScanTypesRequested(new ScanResult.ScanTypeMap(true, false));

        ImageInfo info = Registry.getImageInfo(imageReference, registryClient);

        // The download returns one LayerRecord per layer id; its modules hold the package files
        // and app entries extracted from that layer.
        Map<String, LayerRecord> layerRecords = Image.downloadRemoteImage(registryClient, imageReference.getRepository(),
                imagesDirectory, info.getLayers(), info.getSizes());

        Map<String, LayerFiles> layerFiles = new HashMap<>();
        List<String> layers = info.getLayers();
        for (Map.Entry<String, LayerRecord> entry : layerRecords.entrySet()) {
            String id = entry.getKey();
            LayerRecord lr = entry.getValue();
            layerFiles.put(id, lr.getModules());
            // The total size is summed from the extracted module sizes of the downloaded layers,
            // not from the sizes reported by the registry.
            result.setSize(result.getSize() + lr.getModules().getSize());
        }
        result.setImageID(info.getId());
        result.setDigest(info.getDigest());
        result.setCmds(info.getCmds());
        result.setEnvs(info.getEnvs());
        log.debug("scan remote image: layers={}, id={}, digest={}, size={}",
                info.getLayers().size(), info.getId(), info.getDigest(), result.getSize());

        // This check comes after the download, so an image with no layers still makes the registry
        // calls, and the caller receives null rather than a result.
        if (layers.isEmpty()) {
            log.error("no layer data");
            return null;
        }

        Map<String, String> fileMap = new HashMap<>();
        log.debug("build image map");

        // Layers are visited from last to first, skipping empty ids; an exception stops the walk,
        // leaving only the layers already visited in the file map, and the scan carries on with
        // that partial map.
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (!layers.get(i).isEmpty()) {
                Path layerPath = imagesDirectory.resolve(CustomUtils.sanitizePathname(layers.get(i)));
                try {
                    Tools.collectImageFileMap(layerPath.toString(), fileMap);
                } catch (Exception e) {
                    log.error("virtual image map: layer={}", layerPath, e);
                    break;
                }
            }
        }

        boolean gotFirstCpe = false;
        Map<String, FeatureFile> mergedFiles = new HashMap<>();
        Map<String, List<AppFeatureVersion>> mergedApps = new HashMap<>();

        // Layers are visited in image order and existing keys are never replaced, so when the
        // first layer and a later layer hold the same package file, the first layer's copy is
        // kept.
        for (String layer : info.getLayers()) {
            LayerFiles lf = layerFiles.get(layer);
            if (lf != null) {
                // Content manifests are accepted only from a layer that also holds one of the RPM
                // package database files.
                boolean hasRpmPackages = false;
                for (String filename : lf.getPkgs().keySet()) {
                    if (ScanUtils.RPM_PKG_Files.contains(filename)) {
                        hasRpmPackages = true;
                        break;
                    }
                }

                for (Map.Entry<String, byte[]> entry : lf.getPkgs().entrySet()) {
                    String filename = entry.getKey();
                    byte[] data = entry.getValue();
                    if (!mergedFiles.containsKey(filename)) {
                        // gotFirstCpe spans all layers, so at most one content manifest JSON is
                        // kept for the whole image; later manifests are dropped even from RPM
                        // layers.
                        if (filename.startsWith(CONTENT_MANIFEST) && filename.endsWith(".json")) {
                            if (hasRpmPackages && !gotFirstCpe) {
                                mergedFiles.put(filename, new FeatureFile(data, false));
                                gotFirstCpe = true;
                            }
                        } else {
                            mergedFiles.put(filename, new FeatureFile(data, false));
                        }
                    }
                }

                for (Map.Entry<String, List<AppPackage>> entry : lf.getApps().entrySet()) {
                    String filename = entry.getKey();
                    List<AppPackage> apps = entry.getValue();
                    // The key is made absolute and the part from its first colon onward is
                    // removed, so "usr/lib/app.jar:inner" is looked up as "/usr/lib/app.jar".
                    String fpath = Paths.get(File.separator + filename).toString();
                    int pos = fpath.indexOf(":");
                    if (pos > 0) {
                        fpath = fpath.substring(0, pos);
                    }
                    // App entries are kept only when their path appears in the file map built
                    // above, and the first layer with a given key wins; empty app lists are not
                    // stored.
                    String ref = fileMap.get(fpath);
                    if (ref != null && !mergedApps.containsKey(filename)) {
                        List<AppFeatureVersion> afvs = new ArrayList<>();
                        for (AppPackage a : apps) {
                            afvs.add(new AppFeatureVersion(a, new ArrayList<>(), false));
                        }
                        if (!afvs.isEmpty()) {
                            mergedApps.put(filename, afvs);
                        }
                    }
                }
            }
        }

        List<AppFeatureVersion> appFVs = new ArrayList<>();
        for (List<AppFeatureVersion> afvs : mergedApps.values()) {
            appFVs.addAll(afvs);
        }

        // A null namespace makes getFeatures detect it from the merged package files; appFVs is
        // mutable because getFeatures appends to it.
        ScanResultInternal scanResultInternal = doScan(new LayerScanFiles(mergedFiles, appFVs), null);

        // Module sources fall back to an empty string when no namespace name was detected.
        if (scanResultInternal.getNamespace() != null && scanResultInternal.getNamespace().getName() != null) {
            result.setModules(feature2Module(scanResultInternal.getNamespace().getName(), scanResultInternal.features, scanResultInternal.apps));
        } else {
            result.setModules(feature2Module("", scanResultInternal.features, scanResultInternal.apps));
        }
        // The creation time is rendered in the host's default zone, so its offset depends on the
        // machine running the scan.
        result.setCreated(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(info.getCreated().atZone(ZoneId.systemDefault())));

        return result;
    }

    /**
     * Collects the features of the given packages and maps the namespace. A null namespace is detected from the
     * packages.
     */
    ScanResultInternal doScan(LayerScanFiles lsfs, Features.Namespace imageNs) throws ContainerImageScanException {
        // The namespace, features and apps from getFeatures are copied onto the object startScan
        // returns, so callers always see the getFeatures values.
        ScanResultInternal scanResult;
        ScanResultInternal featuresResult;
        featuresResult = getFeatures(lsfs, imageNs);
        scanResult = startScan(featuresResult.getFeatures(), featuresResult.getNamespace(), featuresResult.getApps());
        scanResult.namespace = featuresResult.getNamespace();
        scanResult.features = featuresResult.getFeatures();
        scanResult.apps = featuresResult.getApps();
        return scanResult;
    }

    /** Does not perform CVE scan. */
    ScanResultInternal getFeatures(LayerScanFiles lsfs, Features.Namespace imageNs) {
        // Detection runs even when imageNs is given; a non-null imageNs takes precedence over the
        // detected namespace.
        Features.Namespace layerNs = NamespaceDetector.detectNamespace(lsfs.getPkgs());
        Features.Namespace namespace;
        if (imageNs != null) {
            namespace = imageNs;
        } else {
            namespace = layerNs;
        }

        // Special handling of os-less base images (ex. nginx, busybox, openssl)
        String nsName = null;
        if (namespace != null) {
            nsName = namespace.getName();
        }
        // Each branch appends to lsfs's app list in place, so the caller's list grows and the same
        // list object is returned below.
        List<FeatureVersion> features = Features.detectFeatures(lsfs.getPkgs());
        for (FeatureVersion ft : features) {
            // nginx is added as an app whatever the namespace, and its feature stays in the
            // feature list unchanged.
            if ("nginx".equals(ft.getPackage())) {
                AppPackage nginx = new AppPackage("nginx", "nginx", ft.getVersion().toString(), "nginx");
                AppFeatureVersion app = new AppFeatureVersion(nginx, new ArrayList<>(), ft.isInBase());
                lsfs.getApps().add(app);
            } else if ("openssl".equals(ft.getPackage()) && namespace == null) {
                String ver = ft.getVersion().toString();
                AppPackage ssl = new AppPackage("openssl", "openssl", ver, "openssl");
                AppFeatureVersion app = new AppFeatureVersion(ssl, new ArrayList<>(), ft.isInBase());
                lsfs.getApps().add(app);
                ft.setPackage("opensslxx");
            } else if ("busybox".equals(ft.getPackage()) && namespace == null) {
                namespace = new Features.Namespace("busybox:" + ft.getVersion().toString());
                log.debug("BusyBox: {}", namespace);
                String ver = ft.getVersion().toString();
                AppPackage bbox = new AppPackage("busybox", "busybox", ver, "busybox");
                AppFeatureVersion app = new AppFeatureVersion(bbox, new ArrayList<>(), ft.isInBase());
                lsfs.getApps().add(app);
            }
        }

        log.debug("apps: {}, features: {}, namespace: {}", lsfs.getApps().size(), features.size(), namespace);

        return new ScanResultInternal(features, namespace, lsfs.getApps());
    }

    /** Maps the namespace to a vulnerability database; does not perform CVE scan. */
    ScanResultInternal startScan(List<FeatureVersion> features, Features.Namespace namespace, List<AppFeatureVersion> apps)
            throws ContainerImageScanException {
        List<ScanResult.ScanVulnerability> vuls = new ArrayList<>();

        Map.Entry<String, Integer> os2DBResult = os2DB(namespace);
        String nsName = os2DBResult.getKey();
        int db = os2DBResult.getValue();
        // 10 is os2DB's value for a null, unmatched or unmapped namespace, so only namespaces that
        // map to a database are logged.
        if (db != 10) {
            log.info("namespace maps to: {}", nsName);
        }

        return new ScanResultInternal(features, namespace, apps);
    }

    /**
     * Return the osEntry of the given Namespace as well as DB choice
     */
    AbstractMap.SimpleEntry<String, Integer> os2DB(Features.Namespace ns) {
        // db starts at 10 and stays there unless a known distribution matches; a null namespace or
        // name returns (null, 10).
        String nsName = ns != null ? ns.getName() : null;
        int db = 10;
        if (nsName == null) {
            return new AbstractMap.SimpleEntry<>(nsName, db);
        }
        // The pattern needs lowercase letters or hyphens, a colon, then digits and dots at the
        // start; "alpine:3.12" gives group 1 "alpine" and group 2 "3.12", while "busybox:1.36.1"
        // matches but hits no case and keeps its name with db 10.
        Matcher r = RELEASE_REGEXP.matcher(nsName);
        if (r.find()) { // "distro:version", ex: alpine:3.12
            if (r.groupCount() >= 2) {
                switch (r.group(1)) {
                    case "ubuntu":
                        db = 0;
                        break;
                    case "debian":
                        db = 1;
                        break;
                    case "rhel":
                    case "server":
                    case "centos":
                        // Red Hat family names map to the CentOS namespace by major version, so
                        // "rhel:8.4" becomes "centos:8" with db 2.
                        if (r.group(2).contains(".")) {
                            nsName = "centos:" + r.group(2).split("\\.")[0];
                        } else {
                            nsName = "centos:" + r.group(2);
                        }
                        db = 2;
                        break;
                    case "rhcos":
                        // rhcos takes its version from the namespace's RHEL version rather than
                        // the matched text; without one, the name and db 10 are left unchanged.
                        if (ns.getRhelVer() != null && !ns.getRhelVer().isEmpty()) {
                            if (ns.getRhelVer().contains(".")) {
                                nsName = "centos:" + ns.getRhelVer().split("\\.")[0];
                            } else {
                                nsName = "centos:" + ns.getRhelVer();
                            }
                            db = 2;
                        }
                        break;
                    case "fedora":
                        // Fedora is mapped to the Ubuntu upstream namespace and Ubuntu's database
                        // number.
                        nsName = "ubuntu:upstream";
                        db = 0;
                        break;
                    case "alpine":
                        // removeSubVersion works on the whole name, so "alpine:3.12.0" becomes
                        // "alpine:3.12" while "alpine:3.12" is unchanged.
                        nsName = removeSubVersion(nsName);
                        db = 3;
                        break;
                    case "amzn":
                        // Only the major version is kept, so "amzn:2.0" becomes "amzn:2" and
                        // "ol:7.9" becomes "oracle:7".
                        nsName = "amzn:" + majorVersion(r.group(2));
                        db = 4;
                        break;
                    case "ol":
                        nsName = "oracle:" + majorVersion(r.group(2));
                        db = 5;
                        break;
                    case "mariner":
                        // The name is rebuilt from the matched groups, dropping any text after the
                        // version, so "mariner:2.0-abc" becomes "mariner:2.0".
                        nsName = r.group(1) + ":" + r.group(2);
                        db = 6;
                        break;
                    case "photon":
                        nsName = r.group(1) + ":" + majorVersion(r.group(2));
                        db = 8;
                        break;
                    case "sles":
                        // sles keeps its namespace name unchanged, like ubuntu and debian.
                        db = 7;
                        break;
                    case "opensuse-leap":
                        // openSUSE variants share db 7 with sles: "opensuse-leap:15.3" becomes
                        // "sles:l15.3", tumbleweed ignores its version, and "suse-liberty:8.1"
                        // becomes "sles:lib8".
                        nsName = "sles:l" + r.group(2);
                        db = 7;
                        break;
                    case "opensuse-tumbleweed":
                        nsName = "sles:tw";
                        db = 7;
                        break;
                    case "suse-liberty":
                        nsName = "sles:lib" + majorVersion(r.group(2));
                        db = 7;
                        break;
                    case "rocky":
                        nsName = "rocky:" + majorVersion(r.group(2));
                        db = 9;
                        break;
                }
            }
        }

        return new AbstractMap.SimpleEntry<>(nsName, db);
    }

    // Keeps only major.minor, ex: alpine:3.10.2 -> alpine:3.10
    static String removeSubVersion(String name) {
        // The name is cut at the second dot; with fewer than two dots it is returned as given. The
        // distribution part cannot contain a dot, so the count starts in the version.
        int firstDot = name.indexOf('.');
        if (firstDot > 0) {
            int secondDot = name.indexOf('.', firstDot + 1);
            if (secondDot > 0) {
                name = name.substring(0, secondDot);
            }
        }
        return name;
    }

    /**
     * Returns the text before the first dot, so "8.1" gives "8" and "3" gives "3"; a leading dot
     * such as ".5" gives an empty string.
     */
    private static String majorVersion(String name) {
        String[] substrings = name.split("\\.");
        return substrings[0];
    }

    /**
     * Holds the merged package files keyed by path together with the app entries; getFeatures
     * appends to the app list, so it must be mutable.
     */
    static class LayerScanFiles {
        // pkg-path:file map
        private Map<String, FeatureFile> pkgs;
        private List<AppFeatureVersion> apps;

        public LayerScanFiles(Map<String, FeatureFile> pkgs, List<AppFeatureVersion> apps) {
            this.pkgs = pkgs;
            this.apps = apps;
        }

        public Map<String, FeatureFile> getPkgs() {
            return pkgs;
        }

        public void setPkgs(Map<String, FeatureFile> pkgs) {
            this.pkgs = pkgs;
        }

        public List<AppFeatureVersion> getApps() {
            return apps;
        }

        public void setApps(List<AppFeatureVersion> apps) {
            this.apps = apps;
        }
    }

    /**
     * Carries features, namespace and apps between getFeatures, startScan and doScan, which
     * assigns the fields directly.
     */
    static class ScanResultInternal {
        private List<FeatureVersion> features;
        private Features.Namespace namespace;
        private List<AppFeatureVersion> apps;
        private List<ScanResult.ScanVulnerability> vuls;

        public ScanResultInternal(List<ScanResult.ScanVulnerability> vuls) {
            this.vuls = vuls;
        }

        public ScanResultInternal(List<FeatureVersion> features, Features.Namespace namespace, List<AppFeatureVersion> apps) {
            this.features = features;
            this.namespace = namespace;
            this.apps = apps;
        }

        public List<FeatureVersion> getFeatures() {
            return features;
        }

        public Features.Namespace getNamespace() {
            return namespace;
        }

        public List<AppFeatureVersion> getApps() {
            return apps;
        }
    }

    /**
     * 300 MiB, that is 300 * 1024 * 1024 = 314,572,800 bytes, computed in int arithmetic, which
     * stays below 2^31.
     */
    static final long MAX_FILE_SIZE = 300*1024*1024;
    /**
     * Has no leading slash, matching the package file keys it is tested against in scanImage.
     */
    static final String CONTENT_MANIFEST = "root/buildinfo/content_manifests";

    /**
     * OS features come first, each tagged with the namespace as its source and carrying its CPEs;
     * apps follow, tagged with their app name and file. The list is presized to the sum of both
     * counts.
     */
    static List<ScanResult.ScanModule> feature2Module(String namespace, List<FeatureVersion> features, List<AppFeatureVersion> apps) {
        List<ScanResult.ScanModule> modules = new ArrayList<>(features.size() + apps.size());
        for (FeatureVersion f : features) {
            ScanResult.ScanModule m = new ScanResult.ScanModule();
            m.setName(f.getPackage());
            m.setVersion(f.getVersion().toString());
            m.setSource(namespace);
            for (AppFeatureVersion.ModuleVul mv : f.getModuleVuls()) {
                ScanResult.ScanModuleVul cve = new ScanResult.ScanModuleVul();
                cve.setName(mv.getName());
                cve.setStatus(mv.getStatus());
                m.getVuls().add(cve);
            }
            if (f.getCpes() != null && !f.getCpes().isEmpty()) {
                m.getCpes().addAll(f.getCpes());
            }
            modules.add(m);
        }
        for (AppFeatureVersion app : apps) {
            ScanResult.ScanModule m = new ScanResult.ScanModule();
            m.setName(app.getAppPackage().getModuleName());
            m.setFile(app.getAppPackage().getFileName());
            m.setVersion(app.getAppPackage().getVersion());
            m.setSource(app.getAppPackage().getAppName());
            for (AppFeatureVersion.ModuleVul mv : app.getModuleVuls()) {
                ScanResult.ScanModuleVul cve = new ScanResult.ScanModuleVul();
                cve.setName(mv.getName());
                cve.setStatus(mv.getStatus());
                m.getVuls().add(cve);
            }
            modules.add(m);
        }
        return modules;
    }

}
