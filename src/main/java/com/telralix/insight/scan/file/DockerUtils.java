/*
 * Reads a Docker image manifest and orders an extracted image's entries by its layers.
 * parseDockerManifest takes the layer list from the first manifest entry and reverses it,
 * getDockerLayers turns those entries into layer directories, and sortChildren combines both so
 * the last-listed layer comes first and manifest.json last. isDockerImage treats a directory as an
 * image only when manifest.json exists and lists at least one layer, and isRemoved recognises
 * layer whiteout file names.
 */
package com.telralix.insight.scan.file;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.io.Paths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DockerUtils {

  /**
   * Linear scan returning the first File whose name matches exactly, or null when none does.
   */
  static File findFirstFileByName(File[] list, String value) {
    for (File f : list) {
      if (f.getName().equals(value)) {
        return f;
      }
    }
    return null;
  }

  public static final String WHITEOUT_PREFIX = ".wh.";

  public static List<String> parseDockerManifest(File manifestFile) {
    try (Reader reader = new InputStreamReader(new TFileInputStream(manifestFile), StandardCharsets.UTF_8)) {
      LinkedList<String> dockerImageLayers = new LinkedList<>();
      Gson gson = new Gson();
      // Only the first manifest entry is read; any further entries are ignored.
      DockerManifest[] manifest = gson.fromJson(reader, DockerManifest[].class);
      if (manifest != null && manifest.length > 0) {
        String[] layers = manifest[0].layers;
        if (layers != null) {
          for (String layer : layers) {
            // addFirst reverses the manifest order, e.g. layers a, b, c come back as c, b, a.
            dockerImageLayers.addFirst(layer);
          }
        }
      }
      return Collections.unmodifiableList(dockerImageLayers); // should not modify!
    }
    catch (FileNotFoundException e) {
      // JsonIOException is a JsonParseException, so isDockerImage reports a missing manifest as
      // not an image instead of failing.
      throw new JsonIOException("Unable to read docker manifest.", e);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static List<File> getDockerLayers(File parent, List<String> layers) {
    LinkedList<File> dockerImageLayers = new LinkedList<>();
    for (String layer : layers) {
      String layerDir = layer;
      if (layerDir.startsWith("/")) {
        layerDir = layerDir.substring(1);
      }
      // Entries under blobs/sha256 are kept whole, while other entries containing a slash are
      // reduced to their parent directory, e.g. abc/layer.tar becomes abc; an entry with no slash
      // is kept as is.
      if (!layerDir.startsWith("blobs/sha256") && layerDir.contains("/")) {
        layerDir = new Paths.Splitter('/', false).split(layer).getParentPath();
      }

      // we have a layer's file path
      if (StringUtils.isNotBlank(layerDir)) {
        // Blank results, such as an empty entry, add no layer.
        dockerImageLayers.addLast(new TFile(parent, layerDir));
      }
    }

    return dockerImageLayers;
  }

  public static boolean isDockerImage(final List<? extends File> children) {
    final File manifestJson = findFirstFileByName(children.toArray(new File[children.size()]), "manifest.json");
    if (manifestJson == null) {
      return false;
    }
    try {
      // Parse failures of the kinds caught below count as not an image instead of propagating.
      return !parseDockerManifest(manifestJson).isEmpty();
    }
    catch (IllegalStateException | JsonParseException e) {
      return false;
    }
  }

  public static boolean isRemoved(String path) {
    File file = new File(path);
    // Only the last path element is tested, e.g. dir/.wh.foo counts as removed while .wh.dir/foo
    // does not.
    return file.getName().startsWith(WHITEOUT_PREFIX);
  }

  public static List<File> sortChildren(final List<File> children) {
    final File manifestJson = findFirstFileByName(children.toArray(new File[children.size()]), "manifest.json");
    // Without a regular manifest.json file the list is returned in its original order.
    if (manifestJson == null || !manifestJson.isFile()) {
      return children;
    }

    return listChildrenInManifestOrder(children, manifestJson);
  }

  private static List<File> listChildrenInManifestOrder(List<File> children, File manifestJson) {
    try {
      List<String> layers = parseDockerManifest(manifestJson);
      File dockerBasedir = manifestJson.getParentFile();
      final List<File> dockerLayers = getDockerLayers(dockerBasedir, layers);
      // The result holds only the layer directories followed by manifest.json; other children of
      // the directory are dropped.
      dockerLayers.add(manifestJson);
      return dockerLayers;
    }
    catch (JsonSyntaxException | IllegalStateException e) {
      // Malformed manifest JSON keeps the original order instead of failing.
      return children;
    }
  }
}
