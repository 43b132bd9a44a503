/*
 * Exposes a workspace's scope count as a gauge named scopes, which reads the current count each
 * time it is polled.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

import com.codahale.metrics.Gauge
import com.codahale.metrics.Metric
import com.codahale.metrics.MetricSet

class WorkspaceMetricSet(private val workspace: Workspace) : MetricSet {
    override fun getMetrics(): Map<String, Metric> = mapOf(
        "scopes" to Gauge { workspace.scopeCount }
    )
}
