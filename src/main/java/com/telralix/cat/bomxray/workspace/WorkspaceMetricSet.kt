/*
 * Reports workspace size as gauges recomputed on every read: distinct containers, entries, and the
 * summed method count of all entry classes.
 */
package com.telralix.cat.bomxray.workspace

import com.codahale.metrics.Gauge
import com.codahale.metrics.Metric
import com.codahale.metrics.MetricSet

class WorkspaceMetricSet(
  private val workspace: Workspace
) : MetricSet {

  override fun getMetrics(): Map<String, Metric> {
    return mapOf(
      "containers" to Gauge<Int> {
        workspace.containers.size
      },

      "classes" to Gauge<Int> {
        workspace.entries.size
      },

      "methods" to Gauge<Int> {
        workspace.classes.sumOf { it.methods.size }
      },
      )
  }
}
