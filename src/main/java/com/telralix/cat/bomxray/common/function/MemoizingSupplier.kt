package com.telralix.cat.bomxray.common.function

import com.google.common.base.Stopwatch

import java.util.function.Supplier

import mu.KotlinLogging

/**
 * Memoizes a [delegate] supplier to ensure the value is computed once.
 *
 * @see clear
 */
class MemoizingSupplier<T>(private val delegate: Supplier<T>): Supplier<T> {
    private var initialized = false
    @Volatile
    private var value: T? = null

    override fun get(): T {
        val cached = value
        if (cached == null) {
            synchronized(this) {
                // Re-checked under the lock so only one caller runs the delegate; others wait and
                // then see the stored value.
                if (!initialized) {
                    val watch = Stopwatch.createStarted()
                    val result = delegate.get()
                    value = result
                    initialized = true
                    log.trace { "Memoized: $value; $watch" }
                    // Returns the local result rather than value, which a concurrent clear() may
                    // already have reset.
                    return result
                }
                // Initialized under the lock, so value holds the delegate's result; a null result
                // would throw here.
                return value!!
            }
        }
        // Reached only when a value was already stored; the local copy stays valid even if
        // clear() runs concurrently.
        return cached
    }

    /**
     * Clear the memoized [value], forcing computation for subsequent requests for [get].
     */
    fun clear() {
        synchronized(this) {
            log.trace { "Clearing: $value" }
            // Dropping the reference lets the old value be collected before the next get
            // recomputes it.
            value = null
            initialized = false
        }
    }

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
