/*
 * Wraps raw hash bytes, shows them as hex, and acts as an IMatchable made of itself alone.
 */
package com.telralix.insight.scan.hash;

import com.telralix.insight.scan.util.HashUtils;

import java.util.Collection;
import java.util.Collections;

/**
 * A single hash value.
 */
public class Hash
    implements IMatchable
{
  private final byte[] bytes;

  public Hash(final byte[] bytes) {
    // Keeps the array it is given without copying it, so the caller must not change it afterward.
    this.bytes = bytes;
  }

  public String toHexString() {
    return HashUtils.toHex(bytes);
  }

  @Override
  public Collection<Hash> getHashes() {
    return Collections.singletonList(this);
  }
}
