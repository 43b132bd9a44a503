/*
 * Turns a match strategy into a matcher by asking the injected provider on each call; the
 * exhaustive when needs a branch for every new strategy.
 */
package com.telralix.cat.bomxray.javascript.callflow.match

import jakarta.inject.Inject
import jakarta.inject.Provider
import org.springframework.stereotype.Component

@Component
class SignatureMatcherFactory(
    @Inject private val nameProvider: Provider<NameMatcher>,
    @Inject private val scopeProvider: Provider<ScopeMatcher>) {

    fun create(strategy: SignatureMatchStrategy): SignatureMatcher {
        return when(strategy) {
            SignatureMatchStrategy.NAME -> nameProvider.get()
            SignatureMatchStrategy.SCOPE -> scopeProvider.get()
        }
    }

}
