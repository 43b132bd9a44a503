/*
 * Lists the call-graph algorithms; parse trims and uppercases text, and valueOf throws
 * IllegalArgumentException on unknown names.
 */
package com.telralix.cat.bomxray.javascript.callflow

import java.util.Locale

enum class CallflowAlgorithm {
    NBA,
    ISNBA,
    SHNBA;

    companion object {
        @JvmStatic
        fun parse(value: String): CallflowAlgorithm = valueOf(value.trim().uppercase(Locale.ENGLISH))
    }
}
