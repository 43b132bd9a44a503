/*
 * Wraps trimmed text between scissor-style marker lines, starting on a new line.
 */
package com.telralix.cat.bomxray.common.text

object Snippet
{
    const val before = "----8<----\n"

    const val after = "\n---->8----"

    fun apply(text: String): String {
        return "\n$before${text.trim()}$after"
    }

    fun apply(value: Any): String {
        return apply(value.toString())
    }
}
