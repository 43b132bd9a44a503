/*
 * Downloads the non-empty layers of a remote image in parallel, unpacks each into its own
 * directory under the image path, and gathers from each layer the package-database files, build
 * files and application packages a vulnerability scan needs. downloadRemoteImage passes the layer
 * list to getImageLayerIterate, which calls downloadLayers to fetch and extract every layer, then
 * walks each extracted tree with selectiveFilesFromPath and reads or parses the chosen files.
 * Results come back as maps keyed by layer digest. A failure in any layer, or a layer still
 * running after ten minutes, aborts the whole call with a ContainerImageScanException.
 */
package com.telralix.insight.scan.container.image.cvetools;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.cloud.tools.jib.api.DescriptorDigest;
import com.google.cloud.tools.jib.registry.RegistryClient;
import com.telralix.insight.scan.container.image.ContainerImageScanException;
import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.LayerDownloadMetrics;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.Apps;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.ScanUtils;
import com.telralix.insight.scan.container.image.vendor.originator.share.utils.Extract;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.DigestException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiPredicate;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image
{
  private static final Logger log = LoggerFactory.getLogger(Image.class);

  /**
   * Prefix of layer-relative paths for build-info Dockerfiles; any file whose path starts with it
   * is kept by the selection in getImageLayerIterate.
   */
  private static final String DOCKERFILE = com.telralix.insight.scan.container.image.CustomUtils.normalizePathSeparators("root/buildinfo/Dockerfile-");

  /**
   * Pairs a layer digest with its byte size so downloadLayers can start the largest layers first;
   * unknown properties are ignored if it is read from JSON.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class LayerSize
  {
    private final String layer;

    private final long size;

    public LayerSize(final String layer, final long size)
    {
      this.layer = layer;
      this.size = size;
    }

    public String getLayer()
    {
      return layer;
    }

    public long getSize()
    {
      return size;
    }
  }

  /**
   * Walks the given layer list from last to first, dropping empty digests, and turns each layer's
   * collected files into a LayerRecord keyed by digest. The sizes map goes unchanged to the
   * download step, and totalDownloaded sums the uncompressed layer sizes only for logging.
   */
  public static Map<String, LayerRecord> downloadRemoteImage(final RegistryClient registryClient, final String name,
                                                             final Path imgPath, final List<String> layers,
                                                             final Map<String, Long> sizes)
      throws ContainerImageScanException
  {
    final List<String> downloads = new ArrayList<>();
    long totalDownloaded = 0;
    log.debug("name: {}", name);

    final Map<String, LayerRecord> cacheLayers = new HashMap<>();

    // Reverse iteration: for layers [a, "", c] downloads becomes [c, a].
    for (int i = layers.size() - 1; i >= 0; i--) {
      final String layer = layers.get(i);
      if (!layer.isEmpty()) {
        downloads.add(layer);
      }
    }

    log.debug("downloads: {}", downloads);
    final Map<String, LayerFiles> layerModules = getImageLayerIterate(registryClient, downloads, sizes, imgPath);

    for (var entry : layerModules.entrySet()) {
      String layer = entry.getKey();
      LayerFiles mod = entry.getValue();
      cacheLayers.put(layer, new LayerRecord(mod));
      totalDownloaded += mod.getSize();
    }
    log.debug("total_downloaded: {}", totalDownloaded);

    return cacheLayers;
  }

  /**
   * Downloads all layers, then, for each layer that produced a download result, selects the files
   * of interest from its extracted directory. Each file becomes either stored contents or parsed
   * application packages. A layer with no result gets no entry in the returned map.
   */
  static Map<String, LayerFiles> getImageLayerIterate(final RegistryClient registryClient, final List<String> layers,
                                                      final Map<String, Long> sizes, final Path imgPath)
      throws ContainerImageScanException
  {
    final Map<String, LayerFiles> lfs = new HashMap<>();

    Map<String, DownloadLayerResult> layerInfo = downloadLayers(registryClient, layers, sizes, imgPath);

    for (String layer : layers) {
      log.debug("layer: {}", layer);
      long size = 0;
      Map<String, byte[]> curLayerFiles;
      Apps curLayerApps;

      if (layerInfo.containsKey(layer)) {
        String layerPath = layerInfo.get(layer).getLayerPath().toString();
        size = layerInfo.get(layer).getSize();

        Map<String, String> pathMap = null;
        try {
          // Keeps files smaller than CveSearch.MAX_FILE_SIZE that are OS package files,
          // application package files, dpkg status entries, build Dockerfiles or R packages;
          // because && binds tighter than ||, content-manifest files must also end in ".json".
          pathMap = selectiveFilesFromPath(layerPath, CveSearch.MAX_FILE_SIZE,
              (path, fullPath) -> ScanUtils.OSPKG_FILES.contains(path)
                  || Apps.isAppsPkgFile(path, fullPath)
                  || path.startsWith(ScanUtils.DPKG_STATUS_DIR)
                  || path.startsWith(CveSearch.CONTENT_MANIFEST) && path.endsWith(".json")
                  || path.startsWith(DOCKERFILE)
                  || Apps.isRlangPackage(path));
        }
        catch (Exception e) {
          // A walk failure in one layer fails the whole image with the package error code.
          throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_PACKAGE, e);
        }

        curLayerFiles = new HashMap<>();
        curLayerApps = new Apps(true);

        for (var entry : pathMap.entrySet()) {
          String filename = entry.getKey();
          String fullpath = entry.getValue();
          byte[] data = null;
          // Branch order matters. Dpkg status files are reduced by ScanUtils.getDpkgStatus, and
          // the apk database is filtered to package records. App package files are parsed into
          // curLayerApps and leave data null, so they are not stored as bytes. Anything else is
          // read whole.
          if (filename.equals(ScanUtils.DPKG_STATUS)
              || filename.startsWith(ScanUtils.DPKG_STATUS_DIR)) {
            data = ScanUtils.getDpkgStatus(fullpath, "");
          }
          else if (filename.equals(CustomUtils.normalizePathSeparators("lib/apk/db/installed"))) {
            data = getApkPackages(fullpath);
          }
          else if (Apps.isAppsPkgFile(filename, fullpath)) {
            curLayerApps.extractAppPkg(filename, fullpath, imgPath);
          }
          else {
            try {
              data = Files.readAllBytes(Paths.get(fullpath));
            }
            catch (IOException e) {
              // An unreadable file is skipped rather than failing the layer.
              continue;
            }
          }
          // A null result, such as getApkPackages returns on a read error, leaves the file out of
          // the layer's map.
          if (data != null) {
            curLayerFiles.put(filename, data);
          }
        }
        lfs.put(layer, new LayerFiles(size, curLayerFiles, curLayerApps.getPkgs()));
      }
    }
    return lfs;
  }

  /**
   * Deduplicates the digests, pairs each with its listed size (0 when unknown), and runs one
   * download-and-extract task per layer, largest first, on a pool sized to the processor count.
   * Each task records a DownloadLayerResult whose size is the uncompressed byte count from
   * extraction and whose tarSize is the listed size. The method waits for all tasks and throws on
   * the first failure or timeout.
   */
  static Map<String, DownloadLayerResult> downloadLayers(final RegistryClient registryClient, final List<String> layers,
                                                         final Map<String, Long> sizes, final Path imgPath)
      throws ContainerImageScanException
  {
    // Sizes count as known only when the map is non-null and non-empty; otherwise every layer is
    // treated as size 0.
    boolean bHasSizeInfo = sizes != null && !sizes.isEmpty();
    // filled concurrently by the download tasks
    Map<String, DownloadLayerResult> results = new ConcurrentHashMap<>();
    Map<String, Long> layerMap = new HashMap<>();

    for (String layer : layers) {
      // Duplicate and empty digests are skipped, so each layer is fetched once.
      if (!layerMap.containsKey(layer) && !layer.isEmpty()) {
        layerMap.put(layer, bHasSizeInfo ? sizes.getOrDefault(layer, 0L) : 0L);
      }
    }

    // Sorting largest first lets the longest downloads start earliest on the shared pool.
    var layerBySizes = sortLayersBySize(layerMap);
    ScheduledExecutorService executor =
        Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
    ScheduledExecutorService timeoutScheduler = Executors.newSingleThreadScheduledExecutor();
    List<CompletableFuture<Void>> futures = new ArrayList<>();

    try {
      for (var layerSize : layerBySizes) {
        final String layerDigest = layerSize.getLayer();
        final long layerSizeNumber = layerSize.getSize();

        // Each task's future is raced against a ten-minute timer, and whichever completes first
        // decides the outcome, so a slow layer fails with a TimeoutException.
        futures.add(
            CompletableFuture.runAsync(() -> {
              // Each layer gets its own directory, named from the sanitized digest, under the
              // image path.
              final Path layerPath = imgPath.resolve(CustomUtils.sanitizePathname(layerDigest));
              File tarFile = null;
              try {
                if (bHasSizeInfo && layerSizeNumber == 0) {
                  Files.createDirectories(layerPath);
                  results.put(layerDigest,
                      new DownloadLayerResult(layerDigest, layerPath, 0, 0, null));
                }
                tarFile = downloadRemoteLayer(registryClient, layerDigest, layerPath);
                long uncompressedSize = Extract.extractAllArchive(layerPath.toString(), tarFile, -1);
                results.put(layerDigest,
                    new DownloadLayerResult(layerDigest, layerPath, uncompressedSize, layerSizeNumber,
                        null));
              }
              catch (Exception e) {
                // Wrapping in CompletionException fails this task's future, so the join below sees
                // the error with the digest in its message.
                throw new CompletionException("Open image layer fail:" + layerDigest, e);
              }
              finally {
                // The compressed tar is removed whether or not extraction succeeded, leaving only
                // the extracted tree on disk.
                if (tarFile != null && tarFile.exists()) {
                  tarFile.delete();
                }
              }
            }, executor)
                .applyToEither(timeoutAfter(10, TimeUnit.MINUTES, timeoutScheduler), Function.identity())
        );
      }
      // join rethrows the first task failure or timeout wrapped in a CompletionException, and the
      // catch below turns it into a file-system scan error.
      CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
    }
    catch (Exception e) {
      log.error("Could not download layers", e);
      throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_FILE_SYSTEM, e);
    }
    finally {
      // shutdownNow interrupts tasks still running after a failure and discards pending timeout
      // timers, so neither pool outlives this call.
      executor.shutdownNow();
      timeoutScheduler.shutdownNow();
    }
    return results;
  }

  /**
   * Returns a future that never completes normally; the scheduler completes it exceptionally with
   * a TimeoutException after the delay. It is only useful as the losing side of a race such as
   * applyToEither.
   */
  static CompletableFuture<Void> timeoutAfter(long timeout, TimeUnit unit,
                                              ScheduledExecutorService executor)
  {
    CompletableFuture<Void> result = new CompletableFuture<>();
    executor.schedule(
        () -> result.completeExceptionally(
            new TimeoutException("10 minutes timeout")), timeout, unit
    );
    return result;
  }

  /**
   * Parses the digest, which throws DigestException if malformed, creates the directory, then
   * streams the blob from the registry into layer.tar inside layerPath. Byte counts are reported
   * to the image-layer download metrics listeners, and the stream is closed before the file is
   * returned for extraction.
   */
  static File downloadRemoteLayer(final RegistryClient registryClient, final String digest, final Path layerPath)
      throws IOException, DigestException
  {
    DescriptorDigest descriptorDigest = DescriptorDigest.fromDigest(digest);
    Files.createDirectories(layerPath);
    File tarFile = layerPath.resolve("layer.tar").toFile();

    try (OutputStream outputStream = Files.newOutputStream(tarFile.toPath())) {
      var imageLayerDownloadMetrics = LayerDownloadMetrics.getLayerDownloadMetricsInstance(
          LayerDownloadMetrics.LoggingProps.IMAGE);
      registryClient.pullBlob(
          descriptorDigest,
          imageLayerDownloadMetrics.blobSizeListener(),
          imageLayerDownloadMetrics.writtenByteCountListener()).writeTo(outputStream);
    }
    log.info("Downloaded layer: {}", digest);
    return tarFile;
  }

  /**
   * Turns the digest-to-size map into a list ordered largest first; for {a=5, b=20, c=0} the
   * result is b, a, c. Layers of equal size keep the map's iteration order.
   */
  static List<LayerSize> sortLayersBySize(final Map<String, Long> layerMap)
  {
    if (layerMap.isEmpty()) {
      return Collections.emptyList();
    }

    List<LayerSize> layers = new ArrayList<>();
    for (Map.Entry<String, Long> entry : layerMap.entrySet()) {
      layers.add(new LayerSize(entry.getKey(), entry.getValue()));
    }
    layers.sort(Comparator.comparingLong(LayerSize::getSize).reversed());
    return layers;
  }

  /**
   * Walks the tree under rootPath and maps each selected regular file's root-relative path to its
   * full path. Only files strictly smaller than maxFileSize reach the predicate, so a maxFileSize
   * of zero or less selects nothing. The predicate receives the relative path first and the full
   * path second.
   */
  static Map<String, String> selectiveFilesFromPath(final String rootPath, final long maxFileSize,
                                                    final BiPredicate<String, String> selected) throws IOException
  {
    Map<String, String> data = new HashMap<>();
    Path root = Paths.get(rootPath);

    Files.walkFileTree(root, new SimpleFileVisitor<Path>()
    {
      @Override
      public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs)
      {
        if (attrs.isRegularFile() && maxFileSize > 0 && attrs.size() < maxFileSize) {
          String relativePath = root.relativize(file).toString();
          if (selected.test(relativePath, file.toString())) {
            data.put(relativePath, file.toString());
          }
        }
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult visitFileFailed(final Path file, final IOException exc)
      {
        // A file that cannot be visited is logged and skipped, so one bad entry does not stop the
        // walk.
        log.error("Error visiting file: {}", file, exc);
        return FileVisitResult.CONTINUE;
      }
    });

    return data;
  }

  /**
   * Reduces an apk installed database to its name, version and origin lines plus the blank
   * separators. Each line is trimmed and ended with the platform line separator. A missing file
   * yields an empty array and a read error yields null.
   */
  static byte[] getApkPackages(final String fullpath)
  {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    final Path path = Paths.get(fullpath);

    if (!Files.exists(path)) {
      log.error("File does not exist: {}", fullpath);
      return buffer.toByteArray();
    }

    try (BufferedReader reader = new BufferedReader(new FileReader(path.toFile()))) {
      String line;
      while ((line = reader.readLine()) != null) {
        line = line.trim();
        // keep package name, version, origin and the blank lines separating records
        if (line.startsWith("P:") || line.startsWith("V:") || line.startsWith("o:") || line.isEmpty()) {
          buffer.write(line.getBytes());
          buffer.write(System.lineSeparator().getBytes());
        }
      }
    }
    catch (IOException e) {
      log.error("Error reading apk packages file", e);
      return null;
    }

    return buffer.toByteArray();
  }

  /**
   * Outcome of one layer download: the extraction directory; size, the uncompressed byte count
   * returned by extraction; and tarSize, the size listed for the layer before download.
   */
  public static class DownloadLayerResult
  {
    private final String layer;
    private final Path layerPath;
    private final long size;
    private final long tarSize;
    private final Exception err;

    public DownloadLayerResult(final String layer, final Path layerPath, final long size, final long tarSize,
                               final Exception err)
    {
      this.layer = layer;
      this.layerPath = layerPath;
      this.size = size;
      this.tarSize = tarSize;
      this.err = err;
    }

    public String getLayer()
    {
      return layer;
    }

    public Path getLayerPath()
    {
      return layerPath;
    }

    public long getSize()
    {
      return size;
    }

    public long getTarSize()
    {
      return tarSize;
    }

    public Exception getErr()
    {
      return err;
    }
  }
}
