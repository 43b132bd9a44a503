/*
 * Breadth-first and best-first reachability tests over a Guava Graph, following successors from
 * one or more start nodes until a target is met or no candidates remain. The three breadth-first
 * overloads differ only in whether start and target are single nodes or collections, while the
 * score-guided pair always expands the highest-scoring open node, the last one collecting every
 * target it meets instead of stopping at the first.
 */
package com.telralix.cat.bomxray.graph.guava

import com.google.common.graph.Graph
import java.util.LinkedList

fun <N : Any> Graph<N>.isReachable(start: N, query: N): Boolean
{
  val visited = mutableSetOf<N>()
  val queue = LinkedList<N>()
  queue.add(start)
  while (queue.isNotEmpty()) {
    // Targets are tested when dequeued, so a start node equal to query gives true even if it has
    // no successors.
    val node = queue.poll()
    if (query == node) {
      return true
    }
    // Nodes are marked visited only when taken from the queue, so a node reached along several
    // paths can be queued more than once before it is expanded.
    visited.add(node)
    successors(node).forEach { successor ->
      if (successor !in visited) {
        queue.add(successor)
      }
    }
  }
  return false
}

fun <N : Any> Graph<N>.isReachable(start: Sequence<N>, query: Set<N>): Boolean
{
  val visited = mutableSetOf<N>()
  val queue = LinkedList<N>()
  // An empty start sequence leaves the queue empty and the result false.
  queue.addAll(start)
  while (queue.isNotEmpty()) {
    val node = queue.poll()
    if (node in query) {
      return true
    }
    visited.add(node)
    successors(node).forEach { successor ->
      if (successor !in visited) {
        queue.add(successor)
      }
    }
  }
  return false
}

fun <N : Any> Graph<N>.isReachable(start: Set<N>, query: N): Boolean
{
  val visited = mutableSetOf<N>()
  val queue = LinkedList<N>()
  queue.addAll(start)
  while (queue.isNotEmpty()) {
    val node = queue.poll()
    if (query == node) {
      return true
    }
    visited.add(node)
    successors(node).forEach { successor ->
      if (successor !in visited) {
        queue.add(successor)
      }
    }
  }
  return false
}

fun <N : Any> Graph<N>.isReachableAStar(start: Sequence<N>, query: Set<N>, score: (N) -> Int): Boolean
{
  val closed = mutableSetOf<N>()
  val open = mutableListOf<N>()
  open.addAll(start)
  while (open.isNotEmpty()) {
    // expand the open node with the highest score first
    val node = open.maxBy { score(it) }
    if (node in query) {
      return true
    }
    open.remove(node)
    closed.add(node)
    for (successor in successors(node)) {
      if (successor !in closed) {
        // An already open successor scoring below the node being expanded is not added again;
        // otherwise it is added even if already open.
        if (successor in open && score(successor) < score(node)) {
          continue
        }
        open.add(successor)
      }
    }
  }
  return false
}

fun <N : Any> Graph<N>.reachableSubsetAStar(start: N, query: Set<N>, score: (N) -> Int): Set<N>
{
  val closed = mutableSetOf<N>()
  val open = mutableListOf<N>()
  val found = mutableListOf<N>()
  open.add(start)
  while (open.isNotEmpty()) {
    // expand the open node with the highest score first
    val node = open.maxBy { score(it) }
    if (node in query) {
      found.add(node)
      // Checked only after a hit, so an empty query never returns early: the whole reachable part
      // is explored and an empty set comes back.
      if (found.containsAll(query)) {
        return found.toSet()
      }
    }
    open.remove(node)
    closed.add(node)
    for (successor in successors(node)) {
      if (successor !in closed) {
        if (successor in open && score(successor) < score(node)) {
          continue
        }
        open.add(successor)
      }
    }
  }
  // Reached when some targets are unreachable, e.g. query {a, b} with only a reachable returns
  // {a}.
  return found.toSet()
}
