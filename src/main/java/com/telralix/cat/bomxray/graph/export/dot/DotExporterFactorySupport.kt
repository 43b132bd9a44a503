/*
 * Configures JGraphT DOT exporters for this project's graphs: ids come from idFactory, attribute
 * maps merge the shared defaults with per-entity values, and export writes the graph through its
 * JGraphT view. The factories are var, so a subclass or caller can replace them before create.
 */
package com.telralix.cat.bomxray.graph.export.dot

import com.google.common.collect.MapMaker
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.jgrapht
import com.telralix.cat.bomxray.graph.schema.Edge
import com.telralix.cat.bomxray.graph.schema.EntityIdResolver
import com.telralix.cat.bomxray.graph.schema.EntityLabelResolver
import com.telralix.cat.bomxray.graph.schema.Node
import java.io.Writer
import java.util.function.BiFunction
import org.jgrapht.nio.Attribute
import org.jgrapht.nio.AttributeType
import org.jgrapht.nio.dot.DOTExporter
import org.jgrapht.nio.DefaultAttribute as JGraphTAttribute

/**
 * Base of DOT exporter factories. A subclass sets the attributes of each node and edge through
 * [entityAttributeFactory], and may change how ids and labels are made.
 */
abstract class DotExporterFactorySupport<N : Any, E : Any> {
  /**
   * Ids handed out by the default [idFactory], per graph: `e0`, `e1`, ... in the order asked for.
   */
  private val ids: MutableMap<Graph<*, *>, MutableMap<Any, String>> = MapMaker().weakKeys().makeMap()

  /**
   * Ids are per graph and per entity, so an entity keeps the same id across exports of one graph;
   * the per-graph map is held weakly on the graph key.
   */
  var idFactory: EntityIdResolver<N, E> = EntityIdResolver { graph, entity ->
    val graphIds = ids.computeIfAbsent(graph) { HashMap() }
    // synchronized guards the plain HashMap; the id is the map size before insertion, so the third
    // new entity gets e2.
    synchronized(graphIds) { graphIds.getOrPut(entity) { "e${graphIds.size}" } }
  }

  /**
   * By default the first label of the entity's [Node] or [Edge] annotation, else its simple class name.
   */
  var labelFactory: EntityLabelResolver<N, E> = EntityLabelResolver { _, entity ->
    (entity.javaClass.getAnnotation(Node::class.java)?.labels ?: entity.javaClass.getAnnotation(Edge::class.java)?.labels)
        ?.firstOrNull() ?: entity.javaClass.simpleName
  }

  /**
   * Defaults shared by every exporter this factory creates; the providers read them when called,
   * so later changes still apply.
   */
  val attributes = DotAttributes()

  /**
   * The default gives each entity only a label from labelFactory; a replacement that adds no label
   * leaves entities with only the default label, if any.
   */
  open var entityAttributeFactory: BiFunction<Graph<N, E>, Any, Map<DotAttribute, Any>> =
    BiFunction { graph, entity -> mapOf(DefaultAttribute.LABEL to labelFactory.labelOf(graph, entity)) }

  /**
   * Creates an exporter of the [graph], whose nodes and edges get the default attributes overridden by those of
   * [entityAttributeFactory].
   */
  fun create(graph: Graph<N, E>): DOTExporter<N, E> =
    DOTExporter<N, E> { idFactory.idOf(graph, it) }.apply {
      setGraphAttributeProvider { dotAttributes(attributes.graph) }
      // Map plus lets entity values win over defaults on equal keys, e.g. a node LABEL replaces a
      // default LABEL.
      setVertexAttributeProvider { dotAttributes(attributes.node + entityAttributeFactory.apply(graph, it)) }
      setEdgeAttributeProvider { dotAttributes(attributes.edge + entityAttributeFactory.apply(graph, it)) }
    }

  fun export(graph: Graph<N, E>, writer: Writer) {
    // jgrapht is the JGraphT form of this graph, which DOTExporter needs.
    create(graph).exportGraph(graph.jgrapht, writer)
  }

  /**
   * Keys become their toString names; a DotHtml.Label is written as an HTML attribute, any other
   * value as its string form.
   */
  private fun dotAttributes(values: Map<DotAttribute, Any>): Map<String, Attribute> =
    values.entries.associate { (key, value) ->
      key.toString() to when (value) {
        is DotHtml.Label -> JGraphTAttribute(value.html, AttributeType.HTML)
        else -> JGraphTAttribute.createAttribute(value.toString())
      }
    }
}
