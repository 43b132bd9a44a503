/*
 * Groups the Dropwizard metrics that describe a Java call graph and publishes them as a MetricSet
 * under hyphenated names. Counters hold totals, Histograms with uniform reservoirs hold per-sample
 * distributions, and one derived Gauge computes its value from the others when it is read.
 */
package com.telralix.cat.bomxray.java.callflow

import com.codahale.metrics.Counter
import com.codahale.metrics.Gauge
import com.codahale.metrics.Histogram
import com.codahale.metrics.Metric
import com.codahale.metrics.MetricSet
import com.codahale.metrics.Timer
import com.codahale.metrics.UniformReservoir

/**
 * Its fields are public and mutable, so callers update them directly. getMetrics only hands out
 * the same instances for registration.
 */
class JavaCallflowMetrics : MetricSet {
  val entry_points = Counter()
  val inspect_methods = Timer()
  val methods = Counter()
  val calls = Counter()
  val uncalled = Counter()
  val callers = Counter()
  val callees = Counter()
  val terminal = Counter()
  val virtuals = Counter()
  val virtuals_targets = Counter()
  /**
   * A Histogram's count is its number of update calls. The fanout gauge uses that count as the
   * number of call sites.
   */
  val virtuals_targeted = Histogram(UniformReservoir())
  val interfaces = Counter()
  val interfaces_targets = Counter()
  val interfaces_targeted = Histogram(UniformReservoir())
  val statics = Counter()
  val statics_targets = Counter()
  val statics_targeted = Histogram(UniformReservoir())
  val dynamics = Counter()
  val dynamics_targets = Counter()
  val dynamics_targeted = Histogram(UniformReservoir())
  val specials = Counter()
  val specials_targets = Counter()
  val specials_targeted = Histogram(UniformReservoir())
  /**
   * Gives the average number of targets per virtual or interface call site. It is computed each
   * time it is read. For example, with 30 virtual plus 10 interface targets over 12 plus 4
   * histogram samples, it returns 40 / 16 = 2.5.
   */
  val fanout: Gauge<Float> = object : Gauge<Float> {
    override fun getValue(): Float {
      val fannableTargets = virtuals_targets.count + interfaces_targets.count
      val fannableCallsites = virtuals_targeted.count + interfaces_targeted.count
      // If either total is zero, it returns 0 and never divides, so an empty graph reports 0
      // rather than NaN or Infinity.
      return if (fannableTargets > 0 && fannableCallsites > 0) {
        fannableTargets.toFloat() / fannableCallsites
      } else {
        0F
      }
    }
  }

  /**
   * Keys are hyphenated forms of the field names, and each *_targets counter is published with a
   * "-targets-size" suffix.
   */
  @Suppress("DuplicatedCode")
  override fun getMetrics(): Map<String, Metric> = mapOf<String, Metric>(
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
    "fanout" to fanout
  )
}
