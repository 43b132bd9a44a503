/*
 * One method decides per path; the implementations here combine other selectors, match globs or
 * match regular expressions.
 */
package com.telralix.insight.scan.archive;

/**
 * Selects paths or names: a path that is not selected is left out, or its name hidden.
 */
public interface Selector
{
  boolean isSelected(String path);
}
