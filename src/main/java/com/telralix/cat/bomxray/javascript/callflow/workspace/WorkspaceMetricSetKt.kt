/*
 * Gives any Workspace a newly created metric set on each access.
 */
@file:JvmName("WorkspaceMetricSetKt")

package com.telralix.cat.bomxray.javascript.callflow.workspace

val Workspace.metrics: WorkspaceMetricSet get() = WorkspaceMetricSet(this)
