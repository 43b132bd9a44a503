package com.telralix.cat.bomxray.javascript.callflow.match

/**
 * Picks which matcher SignatureMatcherFactory returns: NameMatcher or ScopeMatcher.
 */
enum class SignatureMatchStrategy {
    NAME,
    SCOPE,
}
