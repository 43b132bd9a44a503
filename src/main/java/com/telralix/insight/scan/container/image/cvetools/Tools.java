/*
 * Merges one extracted layer tree into a map from in-image path to on-disk path, applying overlay
 * whiteout markers to the entries already in that map. The walk collects this layer's directories
 * and files into a separate map and the whiteout targets into a list. Only after the walk do the
 * whiteouts remove matching entries from fmap, and then this layer's entries are added, so its own
 * whiteouts never remove them.
 */
package com.telralix.insight.scan.container.image.cvetools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Tools
{
  /**
   * Keys are the absolute path with the root prefix cut off: under root /x, /x/etc/os-release is
   * stored as /etc/os-release and the root itself as the empty string. A blank rootPath leaves
   * fmap untouched.
   */
  public static void collectImageFileMap(final String rootPath, final Map<String, String> fmap) throws IOException
  {
    if (StringUtils.isBlank(rootPath)) {
      return;
    }
    List<String> opqDirs = new ArrayList<>();
    Map<String, String> curfmap = new HashMap<>();

    Path root = Paths.get(rootPath).toAbsolutePath().normalize();
    int rootLen = root.toString().length();

    // One-element arrays let the anonymous visitor update these values, since captured locals must
    // be effectively final.
    int[] errorCnt = {0};
    IOException[] error = {null};

    Files.walkFileTree(root, new SimpleFileVisitor<Path>()
    {
      @Override
      public FileVisitResult visitFileFailed(final Path file, final IOException exc)
      {
        // Missing or unreadable entries are tolerated up to 999 times; the thousandth, or any
        // other I/O error, ends the walk and is rethrown afterwards.
        if (exc instanceof FileNotFoundException || exc instanceof AccessDeniedException) {
          errorCnt[0]++;
          if (errorCnt[0] < 1000) {
            return FileVisitResult.CONTINUE;
          }
        }
        error[0] = exc;
        return FileVisitResult.TERMINATE;
      }

      @Override
      public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs)
      {
        String inpath = dir.toString().substring(rootLen);
        curfmap.put(inpath, dir.toString());
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult visitFile(final Path filePath, final BasicFileAttributes attrs)
      {
        String inpath = filePath.toString().substring(rootLen);
        String dir = filePath.getParent().toString().substring(rootLen);
        String fileName = filePath.getFileName().toString();

        // whiteout markers hide entries contributed by lower layers
        if (fileName.equals("_.wh..wh..opq")) {
          opqDirs.add(dir);
        }
        else if (fileName.startsWith("_.wh.")) {
          // For a marker _.wh.b in /a the hidden target is /a/b.
          opqDirs.add(Paths.get(dir, fileName.substring("_.wh.".length())).toString());
        }
        else {
          curfmap.put(inpath, filePath.toString());
        }
        return FileVisitResult.CONTINUE;
      }
    });

    if (error[0] != null) {
      throw error[0];
    }

    for (String dir : opqDirs) {
      // A whiteout hides the entry and what is under it, so removing /a/b keeps /a/bc.
      fmap.entrySet().removeIf(entry -> entry.getKey().equals(dir) || entry.getKey().startsWith(dir + File.separator));
    }

    fmap.putAll(curfmap);
  }
}
