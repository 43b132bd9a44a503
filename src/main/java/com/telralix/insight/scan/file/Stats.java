/*
 * Counts errors of a file scan; the counter is atomic, so concurrent increments are not lost.
 */
package com.telralix.insight.scan.file;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts of a file scan.
 */
public class Stats
{
  public final AtomicInteger errorCount = new AtomicInteger();
}
