/*
 * Returns SHA-1 of UTF-8 text as lowercase hex; the vararg form feeds every value into one hasher,
 * in order.
 */
package com.telralix.cat.bomxray.modelstore

import com.google.common.hash.Hashing
import java.nio.charset.StandardCharsets

internal fun sha1(value: String): String =
    Hashing.sha1()
        .hashString(value, StandardCharsets.UTF_8)
        .toString()

internal fun sha1(vararg values: String): String
{
  val hasher = Hashing.sha1().newHasher()
  values.forEach {
    hasher.putString(it, StandardCharsets.UTF_8)
  }
  return hasher.hash().toString()
}
