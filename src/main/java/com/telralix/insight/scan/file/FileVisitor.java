/*
 * Builds the item tree by recursion. The public visit handles container targets itself; any other
 * target is opened through TrueZIP, and the private visit starts on it at depth 0 with no links
 * and no layers. The private visit passes down to each child the path relative to the target, the
 * depth, the count of symlinked folders passed through, and the layers of the enclosing image. One
 * Stats and one Digester serve the whole walk. Each archive is unmounted once its children have
 * been walked.
 */
package com.telralix.insight.scan.file;

import com.telralix.cat.bomxray.truezip.TArchiveDetectorFactory;
import com.telralix.insight.scan.hash.Digester;
import com.telralix.insight.scan.model.DirectoryScanItem;
import com.telralix.insight.scan.model.ItemContentType;
import com.telralix.insight.scan.model.ScanItem;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Walks the targets of a file scan into items. A folder or an archive (read through TrueZIP)
 * becomes a {@link DirectoryScanItem} of the items in it, down to {@link Config#maxDepth} and
 * through at most {@link Config#maxSymlinkDepth} linked folders; a file an item with its hashes.
 * A {@code build.gradle} also carries the SBOM of {@link GradleBuildProcessor}, and a container
 * target the report of its container processor. The layers of a {@code docker save} tree are
 * walked from the top one down, leaving out what an upper layer replaces or removes. An error
 * marks its item and the walk goes on.
 */
public class FileVisitor
{
  /**
   * Package-private; the same logger is handed to both container processors.
   */
  final Logger log;

  private final Config config;

  private final File baseDir;

  /**
   * Error count for the whole walk; every handleError call here is given it.
   */
  private final Stats stats = new Stats();

  private final Digester digester = new Digester();

  private final TArchiveDetector detector = TArchiveDetectorFactory.INSTANCE.get();

  private final GradleBuildProcessor gradleBuildProcessor;

  private final ContainerFileNeuVectorProcessor neuVectorProcessor;

  private final ContainerFileSonatypeProcessor sonatypeProcessor;

  /**
   * @param baseDir item paths are relative to it; without it they are the paths of the files
   */
  public FileVisitor(final Logger log, final ScanSession scanSession, final Config config, final File baseDir) {
    this.log = log;
    this.config = config;
    this.baseDir = baseDir;
    gradleBuildProcessor = new GradleBuildProcessor(this);
    neuVectorProcessor = new ContainerFileNeuVectorProcessor(log, scanSession);
    sonatypeProcessor = new ContainerFileSonatypeProcessor(log, scanSession);
  }

  public Stats getStats() {
    return stats;
  }

  /**
   * False for a name that the scan must not reveal (a proprietary package, or every name when
   * resource names are turned off).
   */
  public boolean includeResourceName(final String name) {
    // A null name counts as shown; any other name is shown only when the hidden-resource-name
    // selector selects it.
    return name == null || config.hiddenResourceNamePathSelector.isSelected(name);
  }

  public ScanItem visit(final File target) throws FileNotFoundException {
    // Container targets are neither opened through TrueZIP nor checked for existence, so no
    // FileNotFoundException is thrown for them.
    if (AbstractContainerFileProcessor.isContainerFile(target)) {
      final ScanItem item = new ScanItem(target.getPath());
      // The path prefix picks the NeuVector processor; every other container target goes to the
      // Sonatype one.
      final AbstractContainerFileProcessor processor =
          target.getPath().startsWith(ContainerFileNeuVectorProcessor.CONTAINER_FILE_PREFIX)
              ? neuVectorProcessor : sonatypeProcessor;
      try {
        item.setContent(ItemContentType.CONTAINER_URI, processor.process(new TFile(target)));
      }
      catch (RuntimeException e) {
        ScanUtils.handleError(stats, e, item, target.getPath(), log);
      }
      return item;
    }
    final TFile file = new TFile(target, detector);
    if (!file.exists()) {
      throw new FileNotFoundException(target.getPath());
    }
    // With an empty relative path, the target's direct children reach the selectors by their bare
    // names.
    return visit(file, "", 0, 0, null);
  }

  private ScanItem visit(final TFile file, final String relativePath, final int depth, final int symlinks,
                         final Layers layers)
  {
    // This path is relative to baseDir and goes into the scan file, unlike relativePath, which is
    // relative to the target and drives the selectors.
    final String path = ScanUtils.getRelativePath(file, baseDir);
    if (!file.isDirectory()) {
      final ScanItem item = new ScanItem(path);
      hash(item, file);
      // Only a file named exactly build.gradle gets an SBOM. Its hashes are set first, so they
      // remain even when the build processor fails.
      if ("build.gradle".equals(file.getName())) {
        try {
          item.setContent(ItemContentType.GRADLE_BUILD_FILE, gradleBuildProcessor.process(file));
        }
        catch (RuntimeException e) {
          ScanUtils.handleError(stats, e, item, path, log);
        }
      }
      return item;
    }

    // An archive's item loses its path unless the hidden-archive-names selector selects its
    // relative path; a plain folder always keeps its path.
    final DirectoryScanItem item = new DirectoryScanItem(
        file.isArchive() && !config.hiddenArchiveNamesPathSelector.isSelected(relativePath) ? null : path);
    if (file.isArchive()) {
      hash(item, file);
    }
    // A link is counted only for a real folder outside any archive that is a symbolic link, and
    // the count carries down to every descendant. For example, with maxSymlinkDepth 1, a link
    // inside a linked folder gives 2, so that folder is returned with no children.
    final int links =
        symlinks + (file.getEnclArchive() == null && Files.isSymbolicLink(file.getFile().toPath()) ? 1 : 0);
    // With maxDepth 1, only the target's own children are listed. A folder past either limit still
    // yields an item, just an empty one.
    if (depth < config.maxDepth && links <= config.maxSymlinkDepth) {
      // The listing is copied into an ArrayList so it can be sorted; the TrueZIP listing yields
      // TFile entries, which the cast below relies on.
      List<File> children = new ArrayList<>(Arrays.asList(file.listFiles()));
      // Sorting by name gives a stable item order, and the sorted list is what isDockerImage and
      // sortChildren receive.
      children.sort(Comparator.comparing(File::getName));
      Layers childLayers = layers;
      // An image found here replaces any layers inherited from above, so each image filters only
      // its own layers.
      if (DockerUtils.isDockerImage(children)) {
        children = DockerUtils.sortChildren(children);
        childLayers = new Layers(children);
      }
      for (File c : children) {
        final TFile child = (TFile) c;
        // For example, relativePath a and child b.jar give a/b.jar; at the top level the child's
        // name stands alone.
        final String childPath = relativePath.isEmpty() ? child.getName() : relativePath + "/" + child.getName();
        // To the selectors an archive is a file, even though it is walked like a folder.
        final boolean folder = child.isDirectory() && !child.isArchive();
        // The selector runs before keep, so an entry the selectors drop is never recorded as seen
        // and cannot hide the same path in a lower layer.
        if ((folder ? config.dirSelector : config.fileSelector).isSelected(childPath) &&
            (childLayers == null || childLayers.keep(child, folder))) {
          item.getItems().add(visit(child, childPath, depth + 1, links, childLayers));
        }
      }
    }
    // The archive is unmounted only after all its children are walked, since they are read through
    // the mount.
    if (file.isArchive()) {
      ScanUtils.unmount(file, log, path);
    }
    return item;
  }

  /**
   * Any exception here marks and counts the item, leaving in place whatever hash or size was
   * already set.
   */
  private void hash(final ScanItem item, final TFile file) {
    try {
      if (config.hashFiles) {
        ScanUtils.setHash(item, file, digester, config);
      }
      if (config.fileSizes) {
        // An archive is reopened with the NULL detector, so its length is that of the archive file
        // rather than of its view as a folder.
        item.setSize((file.isArchive() ? new TFile(file.getParentFile(), file.getName(), TArchiveDetector.NULL) : file)
            .length());
      }
    }
    catch (Exception e) {
      ScanUtils.handleError(stats, e, item, item.getPath(), log);
    }
  }

  /**
   * The files of the layers of one image walked so far, keyed by their path in their layer archive.
   */
  private static final class Layers
  {
    /**
     * The layers, top one first, and the image's manifest.
     */
    private final List<File> layers;

    /**
     * Entry names of layer files already kept; a later equal name comes from a lower layer and is
     * dropped.
     */
    private final Set<String> seen = new HashSet<>();

    /**
     * Paths deleted by a whiteout entry in an upper layer, stored as entry names without the
     * whiteout prefix.
     */
    private final Set<String> removed = new HashSet<>();

    /**
     * The list is held as given, not copied; keep only tests membership in it.
     */
    Layers(final List<File> layers) {
      this.layers = layers;
    }

    /**
     * False for a whiteout entry, for what an upper layer removed and for a file an upper layer
     * holds.
     */
    boolean keep(final TFile file, final boolean folder) {
      final TFile archive = file.getEnclArchive();
      // Entries outside the image's layers are kept. A layer may be the archive itself or a folder
      // holding it, which is why the parent is checked too.
      if (archive == null || !layers.contains(archive) && !layers.contains(archive.getParentFile())) {
        return true;
      }
      // The key is the path inside the layer archive, so equal files in different layers share a
      // key.
      final String key = file.getEnclEntryName();
      if (DockerUtils.isRemoved(key)) {
        final int slash = key.lastIndexOf('/');
        // The prefix is stripped from the last name: for key etc/ followed by the prefix and
        // passwd, etc/passwd is recorded. With no slash, slash is -1 and only the prefix is cut.
        removed.add(key.substring(0, slash + 1) + key.substring(slash + 1 + DockerUtils.WHITEOUT_PREFIX.length()));
        return false;
      }
      // Tests the key and then each parent (a/b/c, then a/b, then a), so a removed folder hides
      // everything it held. This works only because upper layers are walked first.
      for (String p = key; ; p = p.substring(0, p.lastIndexOf('/'))) {
        if (removed.contains(p)) {
          return false;
        }
        if (p.lastIndexOf('/') < 0) {
          break;
        }
      }
      // Folders always pass, so lower layers can add files inside them; a file passes only the
      // first time its key is seen.
      return folder || seen.add(key);
    }
  }
}
