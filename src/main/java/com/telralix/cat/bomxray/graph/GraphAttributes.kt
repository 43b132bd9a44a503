/*
 * Attaches per-graph values keyed by class: of finds or creates the attribute set for a graph in a
 * weak map, and the attributes extension reaches it from any graph. get fails with a message
 * naming the missing class, while getOrNull returns null.
 */
package com.telralix.cat.bomxray.graph

import com.google.common.collect.MapMaker
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * Values bound to one graph instance, one per class; the graph's schema, type index and metrics are kept here.
 */
class GraphAttributes {
  private val values = ConcurrentHashMap<KClass<*>, Any>()

  /**
   * The cast is unchecked, but set only stores a value of type T under KClass<T>, so a match
   * holds.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getOrNull(type: KClass<T>): T? = values[type] as T?

  /**
   * Throws when the graph holds no value of the [type].
   */
  operator fun <T : Any> get(type: KClass<T>): T =
    checkNotNull(getOrNull(type)) { "Missing graph attribute: ${type.qualifiedName}" }

  operator fun <T : Any> set(type: KClass<T>, value: T) {
    values[type] = value
  }

  fun remove(type: KClass<*>) {
    values.remove(type)
  }

  companion object {
    /**
     * Keyed by graph identity and held weakly, so the attributes go with their graph.
     */
    private val graphs: MutableMap<Graph<*, *>, GraphAttributes> = MapMaker().weakKeys().makeMap()

    fun of(graph: Graph<*, *>): GraphAttributes = graphs.computeIfAbsent(graph) { GraphAttributes() }
  }
}

val Graph<*, *>.attributes: GraphAttributes
  get() = GraphAttributes.of(this)
