/*
 * Reads the CallflowMetrics object stored in the call graph's attributes, keyed by its class.
 */
package com.telralix.cat.bomxray.java.callflow2

import com.telralix.cat.bomxray.graph.attributes

fun Callflow2.getMetrics(): CallflowMetrics {
    return this.graph.attributes.get(CallflowMetrics::class)
}
