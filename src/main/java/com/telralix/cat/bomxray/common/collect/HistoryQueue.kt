package com.telralix.cat.bomxray.common.collect

import com.google.common.collect.ImmutableSet
import java.util.concurrent.ConcurrentLinkedDeque
import mu.KotlinLogging

/**
 * A concurrent queue implementation suitable for managing a series of steps to perform.
 */
class HistoryQueue<T>: MutableCollection<T> {
  /**
   * The underlying queue.
   */
  private val queue = ConcurrentLinkedDeque<T>()

  /**
   * Every item ever queued, in insertion order.
   */
  private val memory = LinkedHashSet<T>()

  constructor(): super()

  constructor(items: Collection<T>): this() {
    addAll(items)
  }

  override val size get() = queue.size

  /**
   * Throws NoSuchElementException when the queue is empty, unlike poll, which returns null.
   */
  val first get() = queue.first()

  val last get() = queue.last()

  val history: Set<T> get() = ImmutableSet.copyOf(memory)

  override fun contains(element: T) = queue.contains(element)

  override fun containsAll(elements: Collection<T>) = queue.containsAll(elements)

  override fun isEmpty() = queue.isEmpty()

  override fun iterator(): MutableIterator<T> = queue.iterator()

  /**
   * Inserts an item into the queue.
   */
  private fun insert(item: T, first: Boolean): Boolean {
    // An item is accepted once per lifetime: polling or removing it does not let it be queued
    // again until reset clears the memory.
    synchronized(memory) {
      if (! memory.contains(item)) {
        if (first) {
          queue.addFirst(item)
        }
        else {
          queue.addLast(item)
        }

        memory.add(item)

        return true
      }
    }

    log.trace { "Ignoring item; previously queued: $item" }
    return false
  }

  /**
   * Place a new item at the head of the queue.
   */
  fun push(item: T) = insert(item, true)

  /**
   * Appends an item to the tail of the queue.
   */
  fun append(item: T) = insert(item, false)

  fun poll(): T? = queue.poll()

  override fun add(element: T) = append(element)

  /**
   * Returns true if at least one element was new; duplicates, within the input or from history,
   * are skipped silently.
   */
  override fun addAll(elements: Collection<T>): Boolean {
    var added = false

    for (element in elements) {
      if (add(element)) {
        added = true
      }
    }

    return added
  }

  /**
   * Only the pending items are dropped; history is kept, so earlier items are still refused by
   * push and append.
   */
  override fun clear() = queue.clear()

  fun reset() {
    clear()
    memory.clear()
  }

  override fun remove(element: T) = queue.remove(element)

  override fun removeAll(elements: Collection<T>) = queue.removeAll(elements.toSet())

  override fun retainAll(elements: Collection<T>) = queue.retainAll(elements.toSet())

  /**
   * Iterate items from the queue until it empties.
   */
  fun asSequence() = sequence {
    // Polling drains the queue as the sequence is consumed; items pushed or appended while
    // iterating are also yielded.
    do {
      val next = queue.poll()

      if (next != null) {
        yield(next)
      }
    } while (next != null)
  }

  override fun toString() = "${javaClass.simpleName}(" +
    "queue=$queue, " +
    "history=$memory" +
    ")"

  companion object {
    private val log = KotlinLogging.logger {}
  }
}
