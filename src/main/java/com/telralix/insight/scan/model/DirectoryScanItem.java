/*
 * A node of the item tree: a ScanItem with a list of child items, which may themselves be folders.
 */
package com.telralix.insight.scan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder or an archive, holding the items found in it. An archive also carries its own hashes.
 */
public class DirectoryScanItem
    extends ScanItem
{
  /**
   * Mutable and exposed directly; FileVisitor adds children through getItems.
   */
  private List<ScanItem> items = new ArrayList<>();

  public DirectoryScanItem() {
  }

  public DirectoryScanItem(final String path) {
    super(path);
  }

  public List<ScanItem> getItems() {
    return items;
  }
}
