/*
 * Collects Dropwizard counters, a timer, histograms and a gauge describing one call-flow run,
 * grouped by dispatch kind, and publishes them as a MetricSet under hyphenated names. Each
 * dispatch kind keeps a call counter, a targets counter and a histogram; the fanout gauge derives
 * its ratio from the virtual and interface ones only when it is read.
 */
package com.telralix.cat.bomxray.java.callflow2

import com.codahale.metrics.Counter
import com.codahale.metrics.Gauge
import com.codahale.metrics.Histogram
import com.codahale.metrics.Metric
import com.codahale.metrics.MetricSet
import com.codahale.metrics.Timer
import com.codahale.metrics.UniformReservoir

class CallflowMetrics : MetricSet {
    // discovery
    val entry_points = Counter()
    val inspect_methods = Timer()

    // indeterminism-free calls
    val methods = Counter()
    val calls = Counter()
    val uncalled = Counter()
    val callers = Counter()
    val callees = Counter()
    val terminal = Counter()

    // virtual calls (extending dispatch)
    val virtuals = Counter()
    val virtuals_targets = Counter()
    /**
     * UniformReservoir keeps a fixed-size random sample, so percentiles are approximate on large
     * runs; the histogram's count is its number of updates, which fanout treats as call sites.
     */
    val virtuals_targeted = Histogram(UniformReservoir())

    // interface calls (implementing dispatch)
    val interfaces = Counter()
    val interfaces_targets = Counter()
    val interfaces_targeted = Histogram(UniformReservoir())

    // static calls (static reference)
    val statics = Counter()
    val statics_targets = Counter()
    val statics_targeted = Histogram(UniformReservoir())

    // dynamic calls (invoke-dynamic)
    val dynamics = Counter()
    val dynamics_targets = Counter()
    val dynamics_targeted = Histogram(UniformReservoir())

    // special calls (by reference)
    val specials = Counter()
    val specials_targets = Counter()
    val specials_targeted = Histogram(UniformReservoir())

    // only counts virtuals and interfaces
    val fanout = object : Gauge<Float> {
        override fun getValue(): Float {
            val fannableTargets = virtuals_targets.count + interfaces_targets.count
            val fannableCallsites = virtuals_targeted.count + interfaces_targeted.count
            return when {
                fannableTargets > 0 && fannableCallsites > 0 -> fannableTargets.toFloat() / fannableCallsites
                else -> 0.0f
            }
        }
    }

    /**
     * Builds a new map on each call, and each *_targets counter is published under a
     * *-targets-size key.
     */
    override fun getMetrics(): Map<String, Metric> = mapOf(
        "entry-points" to entry_points,
        "inspect-methods" to inspect_methods,
        "methods" to methods,
        "calls" to calls,
        "uncalled" to uncalled,
        "callers" to callers,
        "callees" to callees,
        "terminal" to terminal,
        "virtuals" to virtuals,
        "virtuals-targets-size" to virtuals_targets,
        "virtuals-targeted" to virtuals_targeted,
        "interfaces" to interfaces,
        "interfaces-targets-size" to interfaces_targets,
        "interfaces-targeted" to interfaces_targeted,
        "statics" to statics,
        "statics-targets-size" to statics_targets,
        "statics-targeted" to statics_targeted,
        "dynamics" to dynamics,
        "dynamics-targets-size" to dynamics_targets,
        "dynamics-targeted" to dynamics_targeted,
        "specials" to specials,
        "specials-targets-size" to specials_targets,
        "specials-targeted" to specials_targeted,
        "fanout" to fanout,
    )
}
