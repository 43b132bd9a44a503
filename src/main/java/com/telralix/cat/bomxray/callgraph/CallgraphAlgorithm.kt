package com.telralix.cat.bomxray.callgraph

import java.util.Locale

/**
 * Supported / available call-graph algorithms.
 */
enum class CallgraphAlgorithm {
    /**
     * Class Hierarchy Analysis (CHA).
     */
    CHA;

    /**
     * Matching ignores surrounding spaces and case, so " cha " yields CHA; unknown names throw
     * IllegalArgumentException from valueOf.
     */
    fun parse(value: String): CallgraphAlgorithm = valueOf(value.trim().uppercase(Locale.ENGLISH))
}
