/*
 * Matches any namespace beginning with the prefix, so com.a also accepts com.ab and com.a.b.
 */
package com.telralix.cat.bomxray.java.callflow2.entrypoint

class PrefixMatcher(
    private val prefix: String
) : NamespaceMatcher {
    override fun match(namespace: String) = namespace.startsWith(prefix)
}
