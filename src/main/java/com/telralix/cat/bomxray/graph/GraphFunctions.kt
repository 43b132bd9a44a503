/*
 * Gathers graph-first functions; reachableSet runs a breadth-first walk with a queue and an
 * insertion-ordered set of reached nodes.
 */
@file:JvmName("GraphFunctions")

package com.telralix.cat.bomxray.graph

/*
 * Functions that take the graph as first argument. subgraph and extract are the plain forms of the extensions of the
 * same names, in their own file because each has the JVM signature of its extension.
 */

fun <N, E> subgraph(graph: Graph<N, E>, nodes: Set<N>, edges: Set<E>? = null): Graph<N, E> =
  graph.subgraph(nodes, edges)

fun <N, E> extract(graph: Graph<N, E>, nodes: Sequence<N>? = null, edges: Sequence<E>? = null): MutableGraph<N, E> =
  graph.extract(nodes, edges)

/**
 * Nodes reachable from the [start] node over successors; see the set form.
 */
fun <N, E> reachableSet(graph: Graph<N, E>, start: N, excludeStart: Boolean): Set<N> =
  reachableSet(graph, setOf(start), excludeStart)

/**
 * Nodes reachable from the [start] nodes over successors, breadth first. The start nodes are in the result unless
 * [excludeStart] is set; then a start node is in it only when a path of one edge or more leads to it from a start node.
 */
fun <N, E> reachableSet(graph: Graph<N, E>, start: Set<N>, excludeStart: Boolean): Set<N> {
  // Insertion order keeps the result in visit order, start nodes first unless excluded.
  val reached = LinkedHashSet<N>()
  val queue = ArrayDeque<N>()
  start.forEach {
    queue.add(it)
    if (!excludeStart) {
      reached.add(it)
    }
  }
  while (queue.isNotEmpty()) {
    graph.successors(queue.removeFirst()).forEach {
      // add returns false for a node already reached, so each node is queued at most once and
      // cycles end. With start {a}, excludeStart true and edges a→b→a, b is reached, then a,
      // giving {b, a}.
      if (reached.add(it)) {
        queue.add(it)
      }
    }
  }
  return reached
}
