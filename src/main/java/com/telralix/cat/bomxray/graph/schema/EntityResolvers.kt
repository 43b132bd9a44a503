/*
 * Two functional interfaces that turn a node or edge, together with its graph, into a label or an
 * id string.
 */
package com.telralix.cat.bomxray.graph.schema

import com.telralix.cat.bomxray.graph.Graph

/**
 * Gives the label of a node or edge of a graph.
 */
fun interface EntityLabelResolver<N, E> {
  fun labelOf(graph: Graph<N, E>, entity: Any): String
}

/**
 * Gives the id of a node or edge of a graph.
 */
fun interface EntityIdResolver<N, E> {
  fun idOf(graph: Graph<N, E>, entity: Any): String
}
