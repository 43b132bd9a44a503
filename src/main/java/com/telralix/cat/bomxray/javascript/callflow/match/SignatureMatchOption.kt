package com.telralix.cat.bomxray.javascript.callflow.match

/**
 * Chooses exact or anonymity-relaxed path comparison in ScopeMatcher; NameMatcher only logs it.
 */
enum class SignatureMatchOption {
    SCOPE_EXACT,
    SCOPE_RELAX_ANONYMOUS,
}
