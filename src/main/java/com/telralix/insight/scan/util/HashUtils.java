/*
 * Formats bytes as lowercase hexadecimal, two digits per byte, with no separators.
 */
package com.telralix.insight.scan.util;

import java.util.HexFormat;

/**
 * Hash helpers.
 */
public class HashUtils
{
  public static String toHex(final byte[] bytes) {
    return HexFormat.of().formatHex(bytes);
  }
}
