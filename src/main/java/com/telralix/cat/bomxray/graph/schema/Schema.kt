/*
 * Limits which node and edge classes a graph admits. A Schema is built once from class sets and
 * bound to a graph through its attributes. On a mutable graph it is also registered as a
 * validator, so every add is checked. setSchema swaps the validator when it replaces a schema.
 */
package com.telralix.cat.bomxray.graph.schema

import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.GraphValidator
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.attributes
import kotlin.reflect.KClass

/**
 * The node and edge classes a graph accepts: a node or edge must be an instance of one of them. A schema without node
 * (or edge) classes accepts every node (or edge).
 */
class Schema private constructor(
    private val nodeTypes: Set<KClass<*>>,
    private val edgeTypes: Set<KClass<*>>
) : GraphValidator<Any?, Any?> {
  override fun validateNode(node: Any?) {
    // require throws IllegalArgumentException, which stops the add before it happens. A null node
    // passes only when no node classes are given, since isInstance(null) is false.
    require(accepts(nodeTypes, node)) { "Node type not in schema: ${node?.let { it::class.qualifiedName }}" }
  }

  override fun validateEdge(nodeU: Any?, nodeV: Any?, edge: Any?) {
    require(accepts(edgeTypes, edge)) { "Edge type not in schema: ${edge?.let { it::class.qualifiedName }}" }
  }

  private fun accepts(types: Set<KClass<*>>, value: Any?): Boolean =
    types.isEmpty() || types.any { it.isInstance(value) }

  class Builder {
    private val nodes = LinkedHashSet<KClass<*>>()
    private val edges = LinkedHashSet<KClass<*>>()

    fun node(type: KClass<*>) {
      nodes.add(type)
    }

    fun edge(type: KClass<*>) {
      edges.add(type)
    }

    /**
     * Copies the sets, so builder calls made after build do not change the schema.
     */
    fun build(): Schema = Schema(nodes.toSet(), edges.toSet())
  }

  companion object {
    fun create(block: Builder.() -> Unit): Schema = Builder().apply(block).build()
  }
}

fun Graph<*, *>.getSchema(): Schema? = attributes.getOrNull(Schema::class)

/**
 * Binds the [schema] to this graph, in place of any former one; on a [MutableGraph] it validates every later node and
 * edge.
 */
@Suppress("UNCHECKED_CAST")
fun Graph<*, *>.setSchema(schema: Schema?) {
  if (this is MutableGraph<*, *>) {
    val graph = this as MutableGraph<Any?, Any?>
    // The old validator is removed before the new one is added, so replacing a schema leaves only
    // the new one validating.
    getSchema()?.let { graph.removeValidator(it) }
    schema?.let { graph.addValidator(it) }
  }
  if (schema == null) {
    attributes.remove(Schema::class)
  }
  else {
    attributes[Schema::class] = schema
  }
}
