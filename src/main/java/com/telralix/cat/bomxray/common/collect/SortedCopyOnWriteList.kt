/*
 * Keeps a duplicate-free list, re-sorted with the comparator after each add; add and remove build
 * a new list and swap the reference, so an iterator already taken keeps walking its old snapshot.
 */
package com.telralix.cat.bomxray.common.collect

/**
 * A sorted list that applies copy-on-write (COW) semantics.
 */
class SortedCopyOnWriteList<T: Any>(private val comparator: Comparator<T>): Sequence<T> {
  private var values: List<T> = listOf()

  val isEmpty: Boolean get() = values.isEmpty()

  fun add(value: T): Boolean {
    if (values.contains(value)) {
      return false
    }

    values = values.toMutableList().let {
      it.add(value)
      // The sort is stable, so values the comparator ranks equal stay in the order they were
      // added.
      it.sortWith(comparator)
      return@let it
    }

    return true
  }

  fun remove(value: T): Boolean {
    if (!values.contains(value)) {
      return false
    }

    values = values
      .toMutableList()
      .filter { it != value }

    return true
  }

  override fun iterator() = values.iterator()
}
