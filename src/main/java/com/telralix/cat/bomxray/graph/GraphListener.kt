/*
 * Callbacks for graph attachment and changes; each defaults to a no-op.
 */
package com.telralix.cat.bomxray.graph

interface GraphListener<N, E> {
  fun attached(graph: Graph<N, E>) {}
  fun detached(graph: Graph<N, E>) {}
  fun nodeAdded(node: N) {}
  fun nodeRemoved(node: N) {}
  fun edgeAdded(nodeU: N, nodeV: N, edge: E) {}
  fun edgeRemoved(edge: E) {}
}
