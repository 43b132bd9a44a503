/*
 * Wraps Guava's weak interner, which compares values by equals and holds the canonical instances
 * only weakly.
 */
package com.telralix.cat.bomxray.common

import com.google.common.collect.Interners

/**
 * Canonicalizes equal values to one shared instance; values no longer referenced elsewhere may be
 * collected.
 */
class Interner<T : Any> {
    private val delegate = Interners.newWeakInterner<T>()

    fun intern(value: T): T = delegate.intern(value)
}
