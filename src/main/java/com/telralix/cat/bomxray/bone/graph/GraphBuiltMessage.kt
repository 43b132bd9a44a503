/*
 * Supplies a completion message with the stopwatch's elapsed time as of invocation.
 */
package com.telralix.cat.bomxray.bone.graph

import com.google.common.base.Stopwatch

internal class GraphBuiltMessage(private val watch: Stopwatch) : () -> String {

    override fun invoke(): String = "Graph built; $watch"
}
