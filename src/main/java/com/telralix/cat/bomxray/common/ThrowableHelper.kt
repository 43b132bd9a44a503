/*
 * Flattens a throwable's cause chain into one line, following cause links until one is null.
 */
package com.telralix.cat.bomxray.common

object ThrowableHelper {
    /**
     * Explains a throwable and its causes on one line, e.g. "IOException: closed, caused by:
     * EOFException: null".
     */
    fun explain(throwable: Throwable): String =
        generateSequence(throwable) { it.cause }
            .joinToString(", caused by: ") { "${it.javaClass.simpleName}: ${it.message}" }
}
