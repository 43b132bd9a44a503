/*
 * Gets or registers counters and timers in the registry under names built by MetricHelper, so
 * repeated calls with the same class and parts share one metric.
 */
package com.telralix.cat.bomxray.common.metrics

import com.codahale.metrics.Counter
import com.codahale.metrics.MetricRegistry
import com.codahale.metrics.Timer

import kotlin.reflect.KClass

fun MetricRegistry.counter(klass: KClass<*>, vararg names: Any): Counter =
    this.counter(MetricHelper.name(klass, *names))

fun MetricRegistry.timer(klass: KClass<*>, vararg names: Any): Timer =
    this.timer(MetricHelper.name(klass, *names))
