/*
 * Sends a method to the work queue the first time it is seen and logs each method it queues.
 */
package com.telralix.cat.bomxray.java.callflow2.cha

import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.channels.Channel

internal suspend inline fun enqueueMethod(
  seen: ConcurrentHashMap<WorkspaceMethod, Any>,
  queue: Channel<WorkspaceMethod>,
  method: WorkspaceMethod,
) {
  // putIfAbsent is atomic, so when the same method arrives concurrently only one call sends it.
  if (seen.putIfAbsent(method, Any::class) == null) {
    queue.send(method)
    ChaCallGraphBuilder.log.trace { "Queued method: $method" }
  }
}
