/*
 * Lets a Callflow's JavaCallflowMetrics be read by looking them up, keyed by class, in the
 * attributes attached to its graph.
 */
@file:JvmName("JavaCallflowMetricsKt")

package com.telralix.cat.bomxray.java.callflow

import com.telralix.cat.bomxray.callflow.Callflow
import com.telralix.cat.bomxray.graph.GraphAttributes

val Callflow.metrics: JavaCallflowMetrics
  get() = GraphAttributes.of(graph)[JavaCallflowMetrics::class]
