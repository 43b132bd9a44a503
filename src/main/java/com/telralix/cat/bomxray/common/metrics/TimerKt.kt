/*
 * Runs block inside a timer context; use stops it even if block throws.
 */
package com.telralix.cat.bomxray.common.metrics

import com.codahale.metrics.Timer

inline fun <R> Timer.timeOf(block: () -> R): R {
    return this.time().use { block() }
}
