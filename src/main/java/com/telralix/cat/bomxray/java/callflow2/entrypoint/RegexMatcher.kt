package com.telralix.cat.bomxray.java.callflow2.entrypoint

import kotlin.text.Regex

class RegexMatcher(pattern: String) : NamespaceMatcher {
    internal val regex = Regex(pattern)

    override fun match(namespace: String) = regex.matches(namespace)

    companion object {
        // a pattern enclosed in slashes is a regular expression
        fun isRegex(pattern: String): Boolean {
            return pattern.startsWith("/") && pattern.endsWith("/")
        }

        fun create(pattern: String): RegexMatcher {
            // Throws IllegalArgumentException for a pattern without enclosing slashes.
            require(isRegex(pattern))
            return RegexMatcher(pattern.substring(1, pattern.length - 1))
        }
    }
}
