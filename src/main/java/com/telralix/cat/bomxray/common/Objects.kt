/*
 * Gives a short identity tag for a value, naming its class and identity hash rather than its
 * contents.
 */
package com.telralix.cat.bomxray.common

object Objects {
    /**
     * The class simple name and identity hash of a value, e.g. "Foo@1234", as ToStringBuilder
     * prefixes it; "null" for null.
     */
    @JvmStatic
    fun identifyOf(value: Any?): String =
        if (value == null) "null" else "${value.javaClass.simpleName}@${System.identityHashCode(value)}"
}
