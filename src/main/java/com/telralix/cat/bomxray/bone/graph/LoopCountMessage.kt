/*
 * Supplies a loop-count message with stopwatch time, both computed when invoked.
 */
package com.telralix.cat.bomxray.bone.graph

import com.google.common.base.Stopwatch
import com.telralix.cat.bomxray.bone.statement.BoneStatement

internal class LoopCountMessage(private val loopHeaders: Map<BoneStatement, BoneStatement>, private val watch: Stopwatch) : () -> String {

    override fun invoke(): String {
        // Counts distinct map values, so {a->h, b->h, c->k} yields 2.
        return "${loopHeaders.values.toSet().size} Loops identified; $watch"
    }
}
