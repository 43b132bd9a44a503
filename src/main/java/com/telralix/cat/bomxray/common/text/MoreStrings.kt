/*
 * String helpers; blankToNull treats whitespace-only text such as "  " like null.
 */
package com.telralix.cat.bomxray.common.text

object MoreStrings {
    /**
     * Null for a null, empty or blank value; the value itself otherwise.
     */
    @JvmStatic
    fun blankToNull(value: String?): String? = if (value.isNullOrBlank()) null else value
}
