/*
 * Computes the immediate dominator of each node reachable from the root, using the Lengauer–Tarjan
 * method, and does all of the work in the constructor. An iterative depth-first search numbers
 * nodes in preorder into semi and vertex and records tree parents. A reverse-preorder pass then
 * finds semidominators with the link/eval forest kept in ancestor and label and fills domMap. A
 * forward pass settles the entries that were deferred. Results are read through dom,
 * immediateDominator and transitiveDominators, and the root has no entry.
 */
package com.telralix.cat.bomxray.graph.alg

import com.google.common.collect.HashMultimap
import com.google.common.collect.Multimap
import com.telralix.cat.bomxray.graph.Graph
import java.util.ArrayDeque
import java.util.HashMap

/**
 * A fast algorithm for finding dominators in a flowgraph by Thomas Lengauer and Robert E. Tarjan.
 */
class LangauerTarjanDominators<N : Any, E : Any>(private val graph: Graph<N, E>, root: N) {
  /**
   * Counts visited nodes, so after the search the reachable nodes are numbered 1..n in preorder.
   */
  private var n: Int = 0
  /**
   * A value of 0 marks a node as unvisited. After the search it holds the node's preorder number,
   * which is later lowered to its semidominator's number.
   */
  private val semi: MutableMap<N, Int> = mutableMapOf()
  private val label: MutableMap<N, N> = mutableMapOf()
  private val vertex: MutableMap<Int, N> = mutableMapOf()
  private val parent: MutableMap<N, N> = mutableMapOf()
  private val ancestor: MutableMap<N, N> = mutableMapOf()
  private val bucket: Multimap<N, N> = HashMultimap.create()
  private val domMap: MutableMap<N, N> = HashMap()

  init {
    dominance(root)
  }

  val dom: Map<N, N>
    get() = domMap

  private fun dominance(root: N) {
    // Nodes the root cannot reach keep 0 here, and this is how the rest of the code tells them
    // apart.
    for (node in graph.nodes()) {
      semi[node] = 0
    }
    n = 0


    iterateDepthFirst(root)

    // Nodes are processed in reverse preorder, so every node numbered above w already has its
    // semidominator. Predecessors the root cannot reach (semi 0) take no part.
    for (i in n downTo 2) {
      val w = vertex.getValue(i)
      for (v in graph.predecessors(w).filter { semi.getValue(it) != 0 }) {
        val u = eval(v)
        if (semi.getValue(u) < semi.getValue(w)) {
          semi[w] = semi.getValue(u)
        }
      }
      // w waits in its semidominator's bucket, and that bucket is drained once the semidominator
      // is the parent of the node being processed.
      bucket.put(vertex[semi[w]], w)
      link(parent.getValue(w), w)
      for (v in bucket[parent[w]]) {
        bucket.removeAll(v)
        val u = eval(v)
        if (semi.getValue(u) < semi.getValue(v)) {
          // u has the smallest semi on v's tree path. If that is below v's own, v shares u's
          // dominator, and the second pass resolves that.
          domMap[v] = u
        }
        else {
          domMap[v] = parent.getValue(w)
        }
      }
    }

    // Ascending order settles each deferred target first: if w points to u, u has a lower number
    // and is already final.
    for (i in 2..n) {
      val w = vertex.getValue(i)
      if (domMap[w] != vertex[semi[w]]) {
        domMap[w] = domMap.getValue(domMap.getValue(w))
      }
    }
    // The root dominates itself, so removing its entry ends the dominator chain there.
    domMap.remove(root)
  }

  private enum class State {
    START, ITERATE_SUCCESSORS
  }

  private class StackItem<N : Any>(var state: State, var node: N, var position: Int) {
    // not initialized in START state
    lateinit var successor: N
    lateinit var iterator: Iterator<N>
  }

  private fun iterateDepthFirst(v: N) {
    val stack = ArrayDeque<StackItem<N>>()
    // An explicit stack stands in for recursion, so graph depth is not limited by the call stack.
    var currentItem = StackItem(State.START, v, 1)
    stack.push(currentItem)
    while (stack.isNotEmpty()) {
      currentItem = stack.peek()
      when (currentItem.state) {
        State.START -> {
          n++
          semi[currentItem.node] = n
          vertex[n] = currentItem.node
          label[currentItem.node] = currentItem.node
          currentItem.iterator = graph.successors(currentItem.node).iterator()
          currentItem.state = State.ITERATE_SUCCESSORS
          continue
        }
        State.ITERATE_SUCCESSORS -> {
          if (currentItem.iterator.hasNext()) {
            currentItem.successor = currentItem.iterator.next()
            if (semi[currentItem.successor] == 0) {
              // first visit
              parent[currentItem.successor] = currentItem.node

              // fake function call
              currentItem.state = State.ITERATE_SUCCESSORS

              // another function call
              val successorItem = StackItem(State.START, currentItem.successor, currentItem.position + 1)
              stack.push(successorItem)
              continue
            }
            continue
          }
          else {
            stack.pop()
          }
        }
      }
    }
  }

  private fun compress(v: N) {
    val ancestorOfV = ancestor.getValue(v)
    if (!ancestor.containsKey(v)) {
      return
    }
    if (ancestor.containsKey(ancestorOfV)) {
      compress(ancestorOfV)
      val labelOfAncestorOfV = label.getValue(ancestorOfV)
      if (semi.getValue(labelOfAncestorOfV) < semi.getValue(label.getValue(v))) {
        label[v] = labelOfAncestorOfV
      }
      ancestor[v] = ancestor.getValue(ancestorOfV)
    }
  }

  private fun link(v: N, w: N) {
    ancestor[w] = v
  }

  private fun eval(v: N): N {
    if (!ancestor.containsKey(v)) {
      return v
    }
    else {
      compress(v)
      return label.getValue(v)
    }
  }

  fun transitiveDominators(v: N, includeInputNode: Boolean = false): Set<N> {
    val result = mutableSetOf<N>()
    if (includeInputNode) {
      result.add(v)
    }
    var key: N? = v
    // Follows the dominator chain until it reaches a node without an entry, the root. For example,
    // the chain c→b→root yields {b, root}.
    while (key != null && dom.containsKey(key)) {
      result.add(dom.getValue(key))
      key = dom[key]
    }
    return result
  }

  fun immediateDominator(v: N): N? {
    return dom[v]
  }
}
