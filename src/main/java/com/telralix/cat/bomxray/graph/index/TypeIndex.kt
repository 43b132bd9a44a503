/*
 * Keeps a lookup from class to the nodes and edges that are instances of it. TypeCollector works
 * out, once per runtime class, the classes a value is filed under. TypeIndex is registered as a
 * graph listener and adds or removes a value under each of those classes as the graph changes. The
 * types extension returns the index bound in a graph's attributes, or creates one; on a mutable
 * graph it attaches the new index so that it stays current.
 */
package com.telralix.cat.bomxray.graph.index

import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.GraphListener
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.attributes
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.full.allSuperclasses

/**
 * Gives the classes a value is indexed under: its own class and all its superclasses and interfaces, as far as the
 * filter keeps them.
 */
class TypeCollector private constructor(private val filter: (KClass<*>) -> Boolean) {
  private val cache = ConcurrentHashMap<KClass<*>, Set<KClass<*>>>()

  fun collect(value: Any): Set<KClass<*>> =
    cache.computeIfAbsent(value::class) { type -> (listOf(type) + type.allSuperclasses).filter(filter).toSet() }

  class Builder {
    /**
     * Any is left out by default, since every value would fall under it.
     */
    private var filter: (KClass<*>) -> Boolean = { it != Any::class }

    fun filter(predicate: (KClass<*>) -> Boolean): Builder = apply { filter = predicate }

    fun build(): TypeCollector = TypeCollector(filter)
  }
}

/**
 * Index of the nodes and edges of a graph by type, kept up to date as a [GraphListener] of the graph.
 */
class TypeIndex(private val collector: TypeCollector = TypeCollector.Builder().build()) : GraphListener<Any?, Any?> {
  /**
   * Each set is a LinkedHashSet guarded by synchronizing on itself, so it keeps the order in which
   * values were added.
   */
  private val index = ConcurrentHashMap<KClass<*>, MutableSet<Any>>()

  override fun attached(graph: Graph<Any?, Any?>) {
    // Indexes the nodes and edges the graph already holds, since listener events cover only later
    // changes.
    graph.nodes().forEach { add(it) }
    graph.edges().forEach { add(it) }
  }

  override fun detached(graph: Graph<Any?, Any?>) {
    index.clear()
  }

  override fun nodeAdded(node: Any?) = add(node)

  override fun nodeRemoved(node: Any?) = remove(node)

  override fun edgeAdded(nodeU: Any?, nodeV: Any?, edge: Any?) = add(edge)

  override fun edgeRemoved(edge: Any?) = remove(edge)

  /**
   * The nodes and edges that are instances of the [type], in the order they were added. The sequence reads the index
   * when it is iterated, from a copy, so the graph may be changed meanwhile.
   */
  fun <T : Any> find(type: KClass<T>): Sequence<T> = Sequence {
    val values = index[type] ?: emptySet()
    // The copy is taken under the set's lock, so a concurrent add or remove cannot disturb the
    // iteration.
    synchronized(values) { values.toList() }.iterator()
  }.map { type.java.cast(it) }

  inline fun <reified T : Any> find(): Sequence<T> = find(T::class)

  private fun add(value: Any?) {
    // Null nodes and edges are not indexed.
    value ?: return
    collector.collect(value).forEach { type ->
      index.computeIfAbsent(type) { LinkedHashSet() }.let { synchronized(it) { it.add(value) } }
    }
  }

  private fun remove(value: Any?) {
    value ?: return
    // Removal never creates a set for a class that has none.
    collector.collect(value).forEach { type -> index[type]?.let { synchronized(it) { it.remove(value) } } }
  }
}

/**
 * The type index of this graph. A mutable graph without one gets one attached; any other graph gets a fresh index of
 * its current nodes and edges.
 */
@Suppress("UNCHECKED_CAST")
val Graph<*, *>.types: TypeIndex
  get() = attributes.getOrNull(TypeIndex::class)
      ?: if (this is MutableGraph<*, *>) {
        // The lookup is repeated under the graph's lock, so two threads cannot attach two indexes.
        synchronized(this) { attributes.getOrNull(TypeIndex::class) ?: attachTypes(TypeIndex()) }
      }
      else {
        // This index is neither bound nor attached as a listener, so it reflects the graph only as
        // of this call.
        TypeIndex().also { it.attached(this as Graph<Any?, Any?>) }
      }

/**
 * Attaches the [types] index to this graph and binds it as the graph's index.
 */
@Suppress("UNCHECKED_CAST")
internal fun MutableGraph<*, *>.attachTypes(types: TypeIndex): TypeIndex {
  (this as MutableGraph<Any?, Any?>).addListener(types)
  attributes[TypeIndex::class] = types
  return types
}
