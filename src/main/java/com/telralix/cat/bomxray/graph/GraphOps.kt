/*
 * Extension helpers built only on the Graph and MutableGraph interfaces, so they work on any
 * implementation: the maybeAdd forms check presence before calling add and report whether anything
 * changed, and the search and traversal helpers read the graph through successors, edges and
 * incidentNodes.
 */
package com.telralix.cat.bomxray.graph

import kotlin.reflect.KClass

/**
 * Adds the [node] unless it is present; returns true when it was added.
 */
fun <N, E> MutableGraph<N, E>.maybeAddNode(node: N): Boolean =
  !containsNode(node) && addNode(node)

/**
 * Adds the [edge] unless it is present; returns true when it was added.
 */
fun <N, E> MutableGraph<N, E>.maybeAddEdge(nodeU: N, nodeV: N, edge: E): Boolean =
  !containsEdge(edge) && addEdge(nodeU, nodeV, edge)

/**
 * Adds the [edge] unless an edge of the same class already connects [nodeU] to [nodeV]; returns true when it was added.
 */
fun <N, E : Any> MutableGraph<N, E>.maybeAddEdgeOfType(nodeU: N, nodeV: N, edge: E): Boolean =
  (!containsNode(nodeU) || !containsNode(nodeV) || edgesConnecting(nodeU, nodeV).none { it::class == edge::class }) &&
      addEdge(nodeU, nodeV, edge)

/**
 * Returns a live view of this graph limited to the [nodes], and to the [edges] when given; see [SubGraph].
 */
fun <N, E> Graph<N, E>.subgraph(nodes: Set<N>, edges: Set<E>? = null): Graph<N, E> = SubGraph(this, nodes, edges)

/**
 * Best-first search from the [start] nodes over successors, expanding the open node with the highest [score] first;
 * true once a node of [query] is reached.
 */
fun <N : Any, E : Any> Graph<N, E>.isReachableAStar(start: Sequence<N>, query: Set<N>, score: (N) -> Int): Boolean {
  // Nodes already expanded; a successor found here is never added to open again.
  val closed = mutableSetOf<N>()
  // A plain list, so each step scans it for the best score, and it can hold the same node more
  // than once.
  val open = mutableListOf<N>()
  open.addAll(start)
  while (open.isNotEmpty()) {
    // maxBy picks the first node with the highest score; with open [a, b] and scores a=1, b=3, b
    // is expanded first.
    val node = open.maxBy { score(it) }
    // The goal test runs when a node is picked, not when it is added, so a start node in query
    // returns true at once.
    if (node in query) {
      return true
    }
    // remove drops only one occurrence, so a node listed twice can be picked again; closed then
    // keeps its successors from being re-added.
    open.remove(node)
    closed.add(node)
    for (successor in successors(node)) {
      if (successor !in closed) {
        // A successor already open with a lower score than the current node is not added again.
        if (successor in open && score(successor) < score(node)) {
          continue
        }
        // A successor already open with a score at least that of the current node is added again,
        // so open can hold duplicates.
        open.add(successor)
      }
    }
  }
  // Open ran empty without reaching query; an empty start gives this result at once.
  return false
}

/**
 * One hop over the out-edges of [node] that are instances of [edgeType], to the targets that are instances of
 * [nodeType].
 */
fun <N, E, T : Any> Graph<N, E>.traverseOut(edgeType: KClass<out Any>, nodeType: KClass<T>, node: N): Sequence<T> =
  outEdges(node).filter { edgeType.isInstance(it) }
      .map { incidentNodes(it).adjacentNode(node) }
      .filterIsInstance(nodeType.java)

/**
 * One hop over the in-edges of [node] that are instances of [edgeType], to the sources that are instances of
 * [nodeType].
 */
fun <N, E, T : Any> Graph<N, E>.traverseIn(edgeType: KClass<out Any>, nodeType: KClass<T>, node: N): Sequence<T> =
  inEdges(node).filter { edgeType.isInstance(it) }
      .map { incidentNodes(it).adjacentNode(node) }
      .filterIsInstance(nodeType.java)
