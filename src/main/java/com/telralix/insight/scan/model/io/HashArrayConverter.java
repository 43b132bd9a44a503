/*
 * Applies to String arrays only, joining them on write and splitting them on read.
 */
package com.telralix.insight.scan.model.io;

import com.thoughtworks.xstream.converters.SingleValueConverter;

/**
 * Writes several hashes as one attribute, separated by commas.
 */
public class HashArrayConverter
    implements SingleValueConverter
{
  @Override
  public boolean canConvert(final Class type) {
    return type == String[].class;
  }

  @Override
  public String toString(final Object obj) {
    // For example, the array a, b is written as a,b.
    return String.join(",", (String[]) obj);
  }

  @Override
  public Object fromString(final String str) {
    // An empty string gives one empty element rather than an empty array, and trailing empty
    // elements are dropped.
    return str.split(",");
  }
}
