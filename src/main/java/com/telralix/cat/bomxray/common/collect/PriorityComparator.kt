package com.telralix.cat.bomxray.common.collect

import javax.annotation.Priority

/**
 * Compares two [Any] elements according to their priorities (i.e., [Priority] annotation).
 *
 * Elements without a priority are given the [unspecified] value.
 */
class PriorityComparator<T: Any>(private val unspecified: Int = DEFAULT_UNSPECIFIED): Comparator<T> {
  override fun compare(o1: T, o2: T) = priorityOf(o1).compareTo(priorityOf(o2))

  /**
   * Only annotations on the runtime class count; a missing Priority gives the unspecified value,
   * so with the default -1 such elements sort before priority 0.
   */
  private fun priorityOf(value: T) = value::class.annotations.firstOrNull {
    it is Priority
  }?.let {
    (it as Priority).value
  } ?: unspecified

  companion object {
    const val DEFAULT_UNSPECIFIED = -1
  }
}
