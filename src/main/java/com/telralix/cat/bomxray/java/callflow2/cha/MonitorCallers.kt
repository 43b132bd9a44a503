package com.telralix.cat.bomxray.java.callflow2.cha

import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod

import kotlin.jvm.internal.Ref

import kotlinx.atomicfu.AtomicInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.Channel

/**
 * Concurrently process calling methods by launching a new job for each.
 *
 * This method completes when the queue is empty AND no methods are in-flight.
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun CoroutineScope.monitorCallers(
  running: Ref.BooleanRef,
  methodCount: AtomicInt,
  inflightJobs: MutableList<Job>,
  builder: ChaCallGraphBuilder,
  queue: Channel<WorkspaceMethod>,
  inspectMethod: suspend (WorkspaceMethod) -> Unit,
  callsCount: AtomicInt,
) {
  // The loop ends only when the timeout branch finds the queue empty and no jobs in flight.
  while (running.element) {
    // Get either the next node on the queue, or, null/default if timeout expired.
    when (val next = withTimeoutOrNull(500) { queue.receiveCaller() }) {
      // A 500 ms wait with nothing received is the only point where completion is checked.
      null -> {
        ChaCallGraphBuilder.log.trace { "Waiting for analysis to finish; inflight-jobs: ${inflightJobs.size}" }

        // Remove completed jobs
        inflightJobs.removeAll { it.isCompleted }

        // Both conditions are required; a running job may still enqueue new callers after the
        // queue drains.
        if (inflightJobs.isEmpty() && queue.isEmpty) {
          ChaCallGraphBuilder.log.info { "Inspected ${methodCount.value} methods; ${callsCount.value} calls" }
          running.element = false
        } else {
          // Let the inspection jobs run before polling again.
          yield()
        }
      }
      else -> {
        // Counted when dequeued, so the count equals jobs launched, not jobs finished.
        methodCount.incrementAndGet()
        inflightJobs.add(
          launch(builder.dispatcher) {
            inspectCaller(inspectMethod, next)
          }
        )

        ChaCallGraphBuilder.log.trace { "Added job; inflight-jobs: ${inflightJobs.size}" }
      }
    }
  }
}
