/*
 * Exposes a workspace's metrics as a new metric set built on each read.
 */
package com.telralix.cat.bomxray.workspace

val Workspace.metrics: WorkspaceMetricSet
  get() = WorkspaceMetricSet(this)
