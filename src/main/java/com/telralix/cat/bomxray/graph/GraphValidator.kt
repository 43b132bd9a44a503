/*
 * Validation hooks for a mutable graph; each defaults to a no-op.
 */
package com.telralix.cat.bomxray.graph

interface GraphValidator<N, E> {
  fun attached(graph: MutableGraph<N, E>) {}
  fun detached(graph: MutableGraph<N, E>) {}
  fun validateNode(node: N) {}
  fun validateEdge(nodeU: N, nodeV: N, edge: E) {}
}
