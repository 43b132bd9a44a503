/*
 * DOT attribute keys print in lower case, e.g. FILLCOLOR as fillcolor; DotAttributes holds
 * insertion-ordered maps of defaults for the graph, nodes and edges, written in the order keys
 * were put.
 */
package com.telralix.cat.bomxray.graph.export.dot

/**
 * Key of a DOT attribute; the exporter writes its `toString()`.
 */
interface DotAttribute

enum class DefaultAttribute : DotAttribute {
  ARROWHEAD,
  ARROWTAIL,
  COLORSCHEME,
  DIR,
  FILLCOLOR,
  ID,
  LABEL,
  SHAPE,
  STYLE,
  XLABEL;

  override fun toString(): String = name.lowercase()
}

/**
 * Default attributes of the graph, of every node and of every edge, which the attributes of each node or edge override.
 */
class DotAttributes {
  val graph: MutableMap<DotAttribute, Any> = LinkedHashMap()
  val node: MutableMap<DotAttribute, Any> = LinkedHashMap()
  val edge: MutableMap<DotAttribute, Any> = LinkedHashMap()
}
