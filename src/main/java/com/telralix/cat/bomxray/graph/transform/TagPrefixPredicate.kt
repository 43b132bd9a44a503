/*
 * Matches a taggable value by an exact tag name, or with a trailing `*` by a tag and its whole
 * subtree.
 */
package com.telralix.cat.bomxray.graph.transform

import com.telralix.cat.bomxray.graph.tag.Tag
import com.telralix.cat.bomxray.graph.tag.Taggable
import com.telralix.cat.bomxray.graph.tag.tags
import java.util.function.Predicate

/**
 * Accepts a [Taggable] that has a tag matching the [pattern]: `df:*` matches the tag `df` and every tag below it
 * (`df:...`); a pattern without `*` matches that tag alone.
 */
class TagPrefixPredicate(pattern: String) : Predicate<Any?> {
  private val wildcard = pattern.endsWith("*")
  /**
   * Both the `*` and a trailing colon are stripped, so `df:*` and `df*` both give the name df.
   */
  private val name = pattern.removeSuffix("*").removeSuffix(Tag.SEPARATOR)

  /**
   * With name df and a wildcard, df and df:x match but dfx does not, because the separator is
   * added before the prefix check.
   */
  override fun test(value: Any?): Boolean =
    value is Taggable && value.tags.any { it.name == name || (wildcard && it.name.startsWith(name + Tag.SEPARATOR)) }
}
