/*
 * Names the call-flow algorithms and parses them from text without regard to case.
 */
package com.telralix.cat.bomxray.java.callflow2

import java.util.Locale

enum class CallflowAlgorithm {
    CHA, RTA, RTA_PLUS;

    companion object {
        @JvmStatic
        fun parse(value: String): CallflowAlgorithm {
            // Locale.ENGLISH keeps upper-casing independent of the default locale; " rta_plus "
            // gives RTA_PLUS, while unknown names make valueOf throw IllegalArgumentException.
            return valueOf(value.trim().uppercase(Locale.ENGLISH))
        }
    }
}
