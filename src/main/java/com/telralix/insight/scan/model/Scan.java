/*
 * Root of the scan file model. Items are added to the mutable list that getItems returns, and
 * hasThirdPartyScanContent searches the whole item tree depth first.
 */
package com.telralix.insight.scan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A scan: the configuration it ran with and the items found in its targets, one item per target.
 * Written to and read from the scan file by {@link com.telralix.insight.scan.model.io.XStreamFactory}.
 */
public class Scan
{
  /**
   * The format version carried by every new scan.
   */
  private String version = "1.0";

  private ScanConfiguration configuration;

  private List<ScanItem> items = new ArrayList<>();

  private Scan() {
  }

  public Scan(final ScanConfiguration configuration) {
    this.configuration = configuration;
  }

  public ScanConfiguration getConfiguration() {
    return configuration;
  }

  public List<ScanItem> getItems() {
    return items;
  }

  /**
   * True when an item anywhere in the scan carries content made by another scanner (a container
   * report or an SBOM), which the server reads as third-party content.
   */
  public boolean hasThirdPartyScanContent() {
    return hasContent(items);
  }

  /**
   * Stops at the first item with content. Folders are searched even when their own content is
   * null, so a build.gradle two folders deep still counts.
   */
  private static boolean hasContent(final List<ScanItem> items) {
    for (ScanItem item : items) {
      if (item.getContent() != null ||
          item instanceof DirectoryScanItem && hasContent(((DirectoryScanItem) item).getItems())) {
        return true;
      }
    }
    return false;
  }
}
