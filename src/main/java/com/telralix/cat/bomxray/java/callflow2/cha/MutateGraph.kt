/*
 * Drains a channel of caller-to-callee edges into the builder's graph, adding both endpoint nodes
 * before each edge and counting only edges that maybeAddEdge reports as added.
 */
package com.telralix.cat.bomxray.java.callflow2.cha

import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.maybeAddEdge
import com.telralix.cat.bomxray.graph.maybeAddNode
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethodSignature

import kotlinx.atomicfu.AtomicInt
import kotlinx.coroutines.channels.Channel

/** Apply calls from the channel to the graph.  */
internal suspend fun mutateGraph(
  calls: Channel<EndpointPair<WorkspaceMethodSignature>>,
  builder: ChaCallGraphBuilder,
  callsCount: AtomicInt,
) {
  // The loop ends only after the channel is closed and emptied.
  for (edge in calls) {
    val caller = edge.nodeU()
    val callee = edge.nodeV()

    maybeAddNode(builder.graph, caller)
    maybeAddNode(builder.graph, callee)

    val added = maybeAddEdge(builder.graph, caller, callee, edge)
    if (added) {
      callsCount.incrementAndGet()
    }
  }
}
