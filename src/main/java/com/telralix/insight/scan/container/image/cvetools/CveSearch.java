/*
 * Connects to a container registry, downloads an image's layers into a temporary directory and
 * turns what they hold into a ScanResult of OS packages and application modules. The public
 * constructor parses the reference, authenticates a RegistryClient and creates the directory,
 * which scanImage then fills with layers, builds a file map from and merges package files and app
 * entries out of, keeping the first copy in info's layer order. getFeatures detects the namespace
 * and OS features and may add nginx, openssl and busybox as apps, and feature2Module flattens both
 * into modules.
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
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.AppPackage;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.ImageInfo;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.Registry;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.ScanUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CveSearch {
    /**
     * Evaluates to 314,572,800 bytes; the int product stays below Integer.MAX_VALUE before
     * widening to long.
     */
    static final long MAX_FILE_SIZE = 300 * 1024 * 1024; // 300M
    static final String CONTENT_MANIFEST = CustomUtils.normalizePathSeparators("root/buildinfo/content_manifests");

    private static final Logger log = LoggerFactory.getLogger(CveSearch.class);
    private static final Consumer<LogEvent> NOOP_LOG_EVENT_CONSUMER = ignored -> {};
    private final ImageReference imageReference;
    private final RegistryClient registryClient;
    private final Path imageDirectory;

    /**
     * Each failing step maps to its own ContainerImageScanException code; the temporary directory
     * is created only after parsing and authentication succeed, so a failed call leaves none
     * behind.
     */
    public CveSearch(String registry, String imageReferenceName, String registryUsername, String registryPassword, Path storageDirectory) throws ContainerImageScanException {
        try {
            // For example registry "r" and name "app:1" give "r/app:1", while a blank registry
            // leaves "app:1" for ImageReference.parse to complete.
            String reference = StringUtils.isNotBlank(registry) ? (registry + "/" + imageReferenceName) : imageReferenceName;
            this.imageReference = ImageReference.parse(reference);
            // Plain HTTP and unverified TLS are tried only for a registry on this machine.
            String registryHost = HostAndPort.fromString(imageReference.getRegistry()).getHost();
            boolean loopbackRegistry = "localhost".equalsIgnoreCase(registryHost)
                    || (InetAddresses.isInetAddress(registryHost) && InetAddresses.forString(registryHost).isLoopbackAddress());
            // A blank username means no credential, so the pull is anonymous; the password is
            // passed through unchecked. The false argument keeps authorization headers off plain
            // HTTP.
            this.registryClient =
                    RegistryClient.factory(
                            EventHandlers.NONE,
                            imageReference.getRegistry(),
                            imageReference.getRepository(),
                            new FailoverHttpClient(loopbackRegistry, false, NOOP_LOG_EVENT_CONSUMER)).setCredential( StringUtils.isNotBlank(registryUsername) ? Credential.from(registryUsername, registryPassword) : null)
                            .newRegistryClient();
            // Fetches the pull token now, so bad credentials or an unreachable registry surface
            // from the constructor rather than from scanImage.
            registryClient.doPullBearerAuth();

        } catch (InvalidImageReferenceException e) {
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_ARGUMENT, e);
        } catch (RegistryAuthenticationFailedException e) {
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_AUTHENTICATION, e);
        } catch (IOException | RegistryException e) {
            // Any other I/O or registry failure is reported with the network code.
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_NETWORK, e);
        }
        this.imageDirectory = CustomUtils.createTempDirectory(storageDirectory, "container-image-");
        log.debug("Created temporal directory for the image: {}", this.imageDirectory);
    }

    /**
     * Uses the given client and directory as they are: no authentication call, no temporary
     * directory, and a bad reference surfaces as InvalidImageReferenceException instead of a scan
     * error.
     */
    CveSearch(String registry, String imageReferenceName, RegistryClient mockedClient, Path path) throws InvalidImageReferenceException {
        String reference = StringUtils.isNotBlank(registry) ? (registry + "/" + imageReferenceName) : imageReferenceName;
        this.imageReference = ImageReference.parse(reference);
        this.registryClient = mockedClient;
        this.imageDirectory = path;
    }

    /**
     * Returns null when the image has no layers; otherwise the result carries image metadata, one
     * layer entry per command, and the modules found in the merged layer contents.
     */
    public ScanResult scanImage() throws ContainerImageScanException {
        final ScanResult result = new ScanResult();
        result.setProvider(ScanResult.ScanProvider.Neuvector);
        result.setError(ScanResult.ScanErrorCode.SCAN_ERR_NONE);
        result.setRegistry(imageReference.getRegistry());
        result.setRepository(imageReference.getRepository());
        imageReference.getTag().ifPresent(tag -> result.setTag(tag));
        result.setLayers(new ArrayList<>());
        result.setScanTypesRequested(new ScanResult.ScanTypeMap(true, false));
        final ImageInfo info = Registry.getImageInfo(imageReference, registryClient);
        // Keys are layer digests; a layer may be absent from this map, which later steps handle
        // with lookup checks instead of assuming every digest is present.
        final Map<String, LayerRecord> layerRecords =
                Image.downloadRemoteImage(
                        registryClient, imageReference.getRepository(), imageDirectory, info.getLayers(), info.getSizes());
        final Map<String, LayerFiles> layerFiles = new HashMap<>();
        final List<String> layers = info.getLayers();
        for (Map.Entry<String, LayerRecord> entry : layerRecords.entrySet()) {
            String id = entry.getKey();
            LayerRecord lr = entry.getValue();
            layerFiles.put(id, lr.getModules());
            result.setSize((result.getSize() + lr.getModules().getSize()));
        }
        result.setImageID(info.getId());
        result.setDigest(info.getDigest());
        result.setCmds(info.getCmds());
        result.setEnvs(info.getEnvs());
        result.setLabels(info.getLabels());
        result.setAuthor(info.getAuthor());
        // One entry per command, newest first, like info's layers; a command that made no layer
        // has an empty digest.
        for (int i = 0; i < layers.size(); i++) {
            ScanResult.ScanLayerResult layer = new ScanResult.ScanLayerResult();
            layer.setDigest(layers.get(i));
            // Relies on getCmds() having at least as many entries as getLayers(), since both are
            // read by the same index.
            layer.setCmds(info.getCmds().get(i));
            // A layer missing from the download map, such as one with an empty digest, gets size
            // 0.
            layer.setSize(layerFiles.containsKey(layers.get(i)) ? layerFiles.get(layers.get(i)).getSize() : 0);
            result.getLayers().add(layer);
        }
        log.debug("scan remote image: layers={}, id={}, digest={}, size={}", info.getLayers().size(), info.getId(), info.getDigest(), result.getSize());

        // The check runs after the metadata loop, which does nothing for zero layers; the partly
        // filled result is then dropped and null returned.
        if (layers.isEmpty()) {
            log.error("no layer data");
            return null;
        }

        final Map<String, String> fileMap = new HashMap<>();
        log.debug("build image map");
        // Walks from the last index to the first, so with layers newest first the oldest layer
        // enters fileMap first and each newer layer after it.
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (!layers.get(i).isEmpty()) {
                // Each layer's files sit under imageDirectory in a folder named by its sanitized
                // digest; empty digests are skipped because no layer exists for them.
                Path layerPath = imageDirectory.resolve(CustomUtils.sanitizePathname(layers.get(i)));
                try {
                    Tools.collectImageFileMap(layerPath.toString(), fileMap);
                } catch (Exception e) {
                    log.error("virtual image map: layer={}", layerPath, e);
                    // A failing layer stops the walk, leaving fileMap without it and every newer
                    // layer, while the scan carries on with what was collected.
                    break;
                }
            }
        }

        // Shared across layers so at most one content manifest is merged for the whole image.
        boolean gotFirstCpe = false;
        Map<String, FeatureFile> mergedFiles = new HashMap<>();
        Map<String, List<AppFeatureVersion>> mergedApps = new HashMap<>();
        // Walks in info's order, newest first, and the containsKey checks below keep the first
        // copy seen, so a package file present in several layers is taken from the newest one,
        // content manifests aside.
        for (String layer : info.getLayers()) {
            LayerFiles lf = layerFiles.get(layer);
            if (lf != null) {
                boolean hasRpmPackages = false;
                // Marks the layer as rpm-based if any of its package file names is in
                // ScanUtils.RPM_PKG_Files.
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
                        // only the first content manifest is kept, and only when the layer has rpm packages
                        if (filename.startsWith(CveSearch.CONTENT_MANIFEST) && filename.endsWith(".json")) {
                            // A skipped manifest is not recorded, so a later, older layer with rpm
                            // packages can still supply that name.
                            if (hasRpmPackages && !gotFirstCpe) {
                                mergedFiles.put(filename, new FeatureFile(data, false));
                                gotFirstCpe = true;
                            }
                        }
                        else {
                            mergedFiles.put(filename, new FeatureFile(data, false));
                        }
                    }
                }
                for (Map.Entry<String, List<AppPackage>> entry : lf.getApps().entrySet()) {
                    String filename = entry.getKey();
                    List<AppPackage> apps = entry.getValue();
                    // Prefixing the separator gives an absolute path for the fileMap lookup; with
                    // index 0 now the separator, any ':' gives pos > 0, e.g. "a/b.jar:c" becomes
                    // "/a/b.jar:c" and then "/a/b.jar".
                    String fpath = Paths.get(File.separator + filename).toString();
                    int pos = fpath.indexOf(":");
                    if (pos > 0) {
                        fpath = fpath.substring(0, pos);
                    }
                    String ref = fileMap.get(fpath);
                    // keep apps whose file is present in the image and not seen yet
                    if (ref != null && !mergedApps.containsKey(filename)) {
                        List<AppFeatureVersion> afvs = new ArrayList<>();
                        for (AppPackage appPackage : apps)
                            afvs.add(new AppFeatureVersion(appPackage, new ArrayList<>(), false));
                        if (!afvs.isEmpty())
                            mergedApps.put(filename, afvs);
                    }
                }
            }
        }

        List<AppFeatureVersion> appFVs = new ArrayList<>();
        for (List<AppFeatureVersion> afvs : mergedApps.values()) {
            appFVs.addAll(afvs);
        }
        // Passing null for the image namespace makes getFeatures use the one detected from the
        // merged files.
        ScanResultInternal scanResultInternal = doScan(new LayerScanFiles(mergedFiles, appFVs), null);
        if (scanResultInternal.getNamespace() != null && scanResultInternal.getNamespace().getName() != null) {
            result.setModules(feature2Module(scanResultInternal.getNamespace().getName(), scanResultInternal.features, scanResultInternal.apps));
        } else {
            result.setModules(feature2Module("", scanResultInternal.features, scanResultInternal.apps));
        }
        // Renders the creation time with the offset of the JVM's default zone, so the same image
        // prints differently on hosts in other zones.
        result.setCreated(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(info.getCreated().atZone(ZoneId.systemDefault())));
        return result;
    }

    /**
     * Returns a fresh ScanResultInternal holding the same lists and namespace that getFeatures
     * returned; nothing is copied, so the apps list is still the one inside lsfs.
     */
    ScanResultInternal doScan(LayerScanFiles lsfs, Features.Namespace imageNs) throws ContainerImageScanException {
        ScanResultInternal featuresResult = getFeatures(lsfs, imageNs);
        ScanResultInternal scanResult =
                new ScanResultInternal(
                        featuresResult.getFeatures(),
                        featuresResult.getNamespace(),
                        featuresResult.getApps());
        scanResult.namespace = featuresResult.getNamespace();
        scanResult.features = featuresResult.getFeatures();
        scanResult.apps = featuresResult.getApps();
        return scanResult;
    }

    /**
     * A non-null imageNs overrides the detected namespace, although detection still runs. Feature
     * handling appends to lsfs's apps list, which must therefore be mutable, and that same list is
     * returned.
     */
    ScanResultInternal getFeatures(LayerScanFiles lsfs, Features.Namespace imageNs) {
        Features.Namespace layerNs = NamespaceDetector.detectNamespace(lsfs.getPkgs());
        Features.Namespace namespace;
        if (imageNs != null) {
            namespace = imageNs;
        } else {
            namespace = layerNs;
        }
        String nsName = null;
        if(namespace != null) {
            nsName = namespace.getName();
        }
        List<FeatureVersion> features = Features.detectFeatures(lsfs.getPkgs());

        // Process other app features
        for (FeatureVersion ft : features) {
            // nginx is added as an app whatever the namespace, and its feature also stays in the
            // list, so it appears twice among the modules.
            if ("nginx".equals(ft.getPackage())) {
                AppPackage nginx = new AppPackage("nginx", "nginx", ft.getVersion().toString(), "nginx");
                AppFeatureVersion app = new AppFeatureVersion(nginx, new ArrayList<>(), ft.isInBase());
                lsfs.getApps().add(app);
            } else if ("openssl".equals(ft.getPackage())) {
                // Without a detected namespace, report openssl as an app
                if (namespace == null) {
                    // Reported as an app with the feature's version; the feature itself stays in
                    // the list under the name "opensslxx".
                    String ver = ft.getVersion().toString();
                    AppPackage ssl = new AppPackage("openssl", "openssl", ver, "openssl");
                    AppFeatureVersion app = new AppFeatureVersion(ssl, new ArrayList<>(), ft.isInBase());
                    lsfs.getApps().add(app);

                    ft.setPackage("opensslxx");
                }
            } else if ("busybox".equals(ft.getPackage())) {
                // Without a detected namespace, use busybox as the namespace and report it as an app
                if (namespace == null) {
                    namespace = new Features.Namespace("busybox:" + ft.getVersion().toString());
                    // From here namespace is non-null, so openssl or busybox features later in the
                    // list skip their branches: an openssl feature before busybox becomes an app,
                    // one after it does not. With version 1.36.1 the namespace is
                    // "busybox:1.36.1".
                    log.debug("BusyBox: {}", namespace);

                    String ver = ft.getVersion().toString();
                    AppPackage bbox = new AppPackage("busybox", "busybox", ver, "busybox");
                    AppFeatureVersion app = new AppFeatureVersion(bbox, new ArrayList<>(), ft.isInBase());
                    lsfs.getApps().add(app);
                }
            }
        }

        log.debug("apps: {}, features: {}, namespace: {}", lsfs.getApps().size(), features.size(), namespace);
        return new ScanResultInternal(features, namespace, lsfs.getApps());
    }

    /**
     * Cuts at the second dot: "1.2.3" gives "1.2", while "1.2" and ".5.6" come back unchanged, the
     * first lacking a second dot and the second having its first dot at index 0.
     */
    String removeSubVersion(String name) {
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
     * Emits feature modules first, then app modules. Features take the namespace as source and
     * keep their CPEs; apps take their own app name as source plus a file name, and carry no CPEs.
     */
    List<ScanResult.ScanModule> feature2Module(String namespace, List<FeatureVersion> features, List<AppFeatureVersion> apps) {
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

    static class LayerScanFiles {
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

    static class ScanResultInternal {
        private List<FeatureVersion> features;
        private Features.Namespace namespace;
        private List<AppFeatureVersion> apps;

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
     * Exposes the layer directory; nothing in this class deletes it.
     */
    public Path getImageDirectory() {
        return imageDirectory;
    }
}
