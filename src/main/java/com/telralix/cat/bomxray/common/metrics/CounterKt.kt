/*
 * Lets Int amounts increment a Counter by widening them to Long.
 */
package com.telralix.cat.bomxray.common.metrics

import com.codahale.metrics.Counter

fun Counter.inc(value: Int) {
    inc(value.toLong())
}
