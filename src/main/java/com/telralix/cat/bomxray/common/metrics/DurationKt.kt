/*
 * Turns the elapsed nanoseconds returned by stopping a Timer context into text with four
 * significant digits, in the largest unit that holds at least one whole unit; each read of
 * stopAndExplain calls stop() on the context.
 */
package com.telralix.cat.bomxray.common.metrics

import com.codahale.metrics.Timer

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.*

val Timer.Context.stopAndExplain: String get() =
    prettyPrintDuration(this.stop())

private fun prettyPrintDuration(nanos: Long): String {
    val unit = chooseUnit(nanos)
    val value = nanos.toDouble() / NANOSECONDS.convert(1, unit)
    return String.format("%.4g %s", value, abbreviate(unit))
}

/**
 * Checks from days down; e.g. 1,500,000 ns is 0 seconds but 1 ms, so it prints "1.500 ms", while 0
 * ns falls through to "0.000 ns".
 */
private fun chooseUnit(nanos: Long): TimeUnit {
    return when {
        DAYS.convert(nanos, NANOSECONDS) > 0 -> DAYS
        HOURS.convert(nanos, NANOSECONDS) > 0 -> HOURS
        MINUTES.convert(nanos, NANOSECONDS) > 0 -> MINUTES
        SECONDS.convert(nanos, NANOSECONDS) > 0 -> SECONDS
        MILLISECONDS.convert(nanos, NANOSECONDS) > 0 -> MILLISECONDS
        MICROSECONDS.convert(nanos, NANOSECONDS) > 0 -> MICROSECONDS
        else -> NANOSECONDS
    }
}

private fun abbreviate(unit: TimeUnit): String {
    return when (unit) {
        NANOSECONDS -> "ns"
        MICROSECONDS -> "\u00b5s"
        MILLISECONDS -> "ms"
        SECONDS -> "s"
        MINUTES -> "min"
        HOURS -> "h"
        DAYS -> "d"
        else -> throw AssertionError("Unknown TimeUnit: $unit")
    }
}
