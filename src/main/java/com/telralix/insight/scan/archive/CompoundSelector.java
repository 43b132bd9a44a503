/*
 * Combines selectors with a logical AND and stops at the first one that rejects the path; with no
 * selectors, every path is selected. The name is used only by toString.
 */
package com.telralix.insight.scan.archive;

/**
 * Selects what all of its selectors select.
 */
public class CompoundSelector
    implements Selector
{
  private final String name;

  private final Selector[] selectors;

  public CompoundSelector(final String name, final Selector... selectors) {
    this.name = name;
    this.selectors = selectors;
  }

  @Override
  public boolean isSelected(final String path) {
    for (Selector selector : selectors) {
      if (!selector.isSelected(path)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString() {
    return name;
  }
}
