/*
 * Immutable composite key built by of from one or more values; equality compares the values
 * element by element, including nested arrays, and the hash is computed once.
 */
package com.telralix.cat.bomxray.common.cache;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public final class CacheKey
    implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final int hash;

  private final Object[] values;

  private CacheKey(final int hash, final Object[] values) {
    this.hash = hash;
    this.values = values;
  }

  @Override
  public int hashCode() {
    return hash;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CacheKey key = (CacheKey) o;
    // Comparing the stored hash first rejects most unequal keys before the costlier deep
    // comparison.
    return hash == key.hash && Arrays.deepEquals(values, key.values);
  }

  @Override
  public String toString() {
    return CacheKey.class.getSimpleName() + "(" + hash + ")";
  }

  public static CacheKey of(final Object... values) {
    Objects.requireNonNull(values);
    if (values.length == 0) {
      throw new IllegalArgumentException("At least one value required");
    }
    // Cloning keeps later writes to the caller's array from changing a key already held by a
    // cache.
    return new CacheKey(Objects.hash(values), values.clone());
  }
}
