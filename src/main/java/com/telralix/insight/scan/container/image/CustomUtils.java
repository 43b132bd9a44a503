/*
 * Shared helpers for the scanner: one preconfigured Jackson mapper for reading and writing JSON,
 * temporary directories that are removed recursively when the JVM shuts down, and two string
 * rewrites for turning image names into file paths. The mapper is set up once in a static block
 * and reused by every JSON call.
 */
package com.telralix.insight.scan.container.image;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomUtils {

  private static final Logger log = LoggerFactory.getLogger(CustomUtils.class);

  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  static {
    OBJECT_MAPPER.registerModule(new JavaTimeModule());
    OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  public static <T> T readJsonValue(final InputStream src, final Class<T> valueType) throws IOException {
    return OBJECT_MAPPER.readValue(src, valueType);
  }

  public static <T> T readJsonValue(final String src, final Class<T> valueType) throws IOException {
    return OBJECT_MAPPER.readValue(src, valueType);
  }

  public static String writeValueAsString(final Object object) throws JsonProcessingException {
    return OBJECT_MAPPER.writeValueAsString(object);
  }

  /**
   * Creates the directory under storageDirectory when one is given, else in the default temporary
   * location, and registers a separate shutdown hook for it on each call; an IOException from
   * creation becomes SCAN_ERR_FILE_SYSTEM.
   */
  public static Path createTempDirectory(final Path storageDirectory, final String prefix) throws ContainerImageScanException {
    try {
      final Path tempDir = storageDirectory != null ? Files.createTempDirectory(storageDirectory, prefix) : Files.createTempDirectory(prefix);

      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
        if (tempDir.toFile().exists()) {
          try {
            try (final Stream<Path> paths = Files.walk(tempDir)) {
              // Reverse path order puts children before their parent, so each directory is already
              // empty when File.delete reaches it.
              paths
                  .sorted(Comparator.reverseOrder())
                  .map(Path::toFile)
                  .filter(File::exists)
                  .forEach(File::delete);
            }
          } catch (IOException e) {
            log.error("Failed to delete temp directory: {}", tempDir, e);
          }
        }
      }));
      return tempDir;
    } catch (final IOException e) {
      throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_FILE_SYSTEM, e);
    }
  }

  /**
   * Replaces every colon, so "repo:tag" becomes "repo_tag".
   */
  public static String sanitizePathname(final String pathname) {
    return StringUtils.replace(pathname, ":", "_");
  }

  public static String normalizePathSeparators(final String path) {
    return StringUtils.replace(path, "/", FileSystems.getDefault().getSeparator());
  }
}
