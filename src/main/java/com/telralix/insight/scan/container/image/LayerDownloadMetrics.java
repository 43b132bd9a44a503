/*
 * Tracks download progress per blob category and logs it at fixed percentage steps. One shared
 * instance exists per LoggingProps constant. Callers give the blobSizeListener consumer the sizes
 * to expect and the writtenByteCountListener consumer the bytes as they arrive. Both consumers
 * lock the same instance, so totals accumulate across every download of that category.
 */
package com.telralix.insight.scan.container.image;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LayerDownloadMetrics {

  private static final Logger log = LoggerFactory.getLogger(LayerDownloadMetrics.class);

  private static final Map<LoggingProps, LayerDownloadMetrics> instances = new ConcurrentHashMap<>();

  private final LoggingProps loggingProps;
  private long blobSize = 0;
  private long writtenByteCount = 0;
  /**
   * Last logged percentage step; a new line is logged only when the current step exceeds it.
   */
  private int latestPercentageInterval = 0;

  private LayerDownloadMetrics(final LoggingProps loggingProps) {
    this.loggingProps = loggingProps;
  }

  public static LayerDownloadMetrics getLayerDownloadMetricsInstance(final LoggingProps loggingProps) {
    return instances.computeIfAbsent(loggingProps, LayerDownloadMetrics::new);
  }

  public java.util.function.Consumer<Long> blobSizeListener() {
    return incomingBlobSize -> {
      synchronized (LayerDownloadMetrics.this) {
        blobSize += incomingBlobSize;
        log.info("{} - Calculating size to download: {} bytes", loggingProps.getLayerType(), blobSize);
      }
    };
  }

  public java.util.function.Consumer<Long> writtenByteCountListener() {
    return incomingWrittenByteCount -> {
      synchronized (LayerDownloadMetrics.this) {
        // Until some size has been reported, incoming byte counts are dropped rather than added,
        // because no percentage can be computed.
        if (blobSize <= 0) {
          log.warn("{} - Blob size is 0 bytes. Cannot calculate written byte count percentage.", loggingProps.getLayerType());
          return;
        }
        writtenByteCount += incomingWrittenByteCount;
        final long writtenPercentage = Math.min((100L * writtenByteCount) / blobSize, 100L);
        // Rounds down to the category's step: with IMAGE (10) and 1000 expected bytes, 250 written
        // gives 25% and step 20, which is logged; 30 more gives 28%, still step 20, so nothing is
        // logged.
        final int percentageInterval = ((int) (writtenPercentage / loggingProps.getLoggingPercentage())) * loggingProps.getLoggingPercentage();
        if (percentageInterval > latestPercentageInterval) {
          log.info("{} - Downloaded: {} bytes ({}%)", loggingProps.getLayerType(), writtenByteCount, writtenPercentage);
          latestPercentageInterval = percentageInterval;
        }
      }
    };
  }

  public enum LoggingProps {
    MANIFEST("Manifest", 50),
    IMAGE("Image", 10);

    private final String layerType;
    private final int loggingPercentage;

    LoggingProps(final String blobType, final int loggingPercentage) {
      this.layerType = blobType;
      this.loggingPercentage = loggingPercentage;
    }

    public String getLayerType() {
      return layerType;
    }

    public int getLoggingPercentage() {
      return loggingPercentage;
    }
  }
}
