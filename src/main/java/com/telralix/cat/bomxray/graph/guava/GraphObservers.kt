/*
 * Keeps the listeners and validators of a mutable graph and runs them around each change. Every
 * mutation method takes a lambda that does the actual change. Validators run before it and reject
 * by throwing, so a rejected change never runs. Listeners are told afterwards, and only when the
 * lambda reports that something changed. The lists are copy-on-write, so observers may be added
 * while another thread iterates them.
 */
package com.telralix.cat.bomxray.graph.guava

import com.telralix.cat.bomxray.graph.GraphListener
import com.telralix.cat.bomxray.graph.GraphValidator
import com.telralix.cat.bomxray.graph.MutableGraph
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The listeners and validators of one mutable graph.
 */
internal class GraphObservers<N, E>(private val graph: MutableGraph<N, E>) {
  val listeners = CopyOnWriteArrayList<GraphListener<N, E>>()
  val validators = CopyOnWriteArrayList<GraphValidator<N, E>>()

  fun addListener(listener: GraphListener<N, E>) {
    listeners.add(listener)
    // attached is called once the listener is in the list, so it sees every later change as well
    // as the graph's current contents.
    listener.attached(graph)
  }

  fun addValidator(validator: GraphValidator<N, E>) {
    validators.add(validator)
    validator.attached(graph)
  }

  fun removeValidator(validator: GraphValidator<N, E>) {
    if (validators.remove(validator)) {
      validator.detached(graph)
    }
  }

  /**
   * Adds the node after the validators accept it, and tells the listeners when it was added.
   */
  fun addNode(node: N, add: () -> Boolean): Boolean {
    validators.forEach { it.validateNode(node) }
    return add().also { added -> if (added) listeners.forEach { it.nodeAdded(node) } }
  }

  /**
   * Adds the endpoints that are missing, then the edge, after the validators accept it.
   */
  fun addEdge(nodeU: N, nodeV: N, edge: E, add: () -> Boolean): Boolean {
    validators.forEach { it.validateEdge(nodeU, nodeV, edge) }
    // Edge validation runs first, so a rejected edge adds no nodes. Missing endpoints go through
    // graph.addNode, so validators and listeners see them as nodes before the edge.
    if (!graph.containsNode(nodeU)) graph.addNode(nodeU)
    if (!graph.containsNode(nodeV)) graph.addNode(nodeV)
    return add().also { added -> if (added) listeners.forEach { it.edgeAdded(nodeU, nodeV, edge) } }
  }

  /**
   * Removes the node with its incident [edges], telling the listeners of each.
   */
  fun removeNode(node: N, edges: List<E>, remove: () -> Boolean): Boolean =
    remove().also { removed ->
      if (removed) {
        // Each incident edge is reported removed before the node itself.
        edges.forEach { edge -> listeners.forEach { it.edgeRemoved(edge) } }
        listeners.forEach { it.nodeRemoved(node) }
      }
    }

  fun removeEdge(edge: E, remove: () -> Boolean): Boolean =
    remove().also { removed -> if (removed) listeners.forEach { it.edgeRemoved(edge) } }
}
