/*
 * Accumulates resolvers and patterns. addResolver and addPattern change this instance and return
 * it for chaining, and pattern is the first pattern added. clone copies both collections, so a
 * branch can grow without touching the original.
 */
package com.telralix.cat.bomxray.javascript.callflow.project

class ExportsTrail(val resolvers: MutableSet<Resolver> = mutableSetOf(), val patterns: MutableList<String> = ArrayList()) : Cloneable {
    constructor(pattern: String) : this(mutableSetOf(), mutableListOf(pattern))
    constructor(resolver: Resolver) : this(mutableSetOf(resolver))

    fun addResolver(resolver: Resolver): ExportsTrail {
        resolvers.add(resolver)
        return this
    }

    fun addPattern(pattern: String): ExportsTrail {
        patterns.add(pattern)
        return this
    }

    val pattern: String?
        get() = patterns.firstOrNull()

    public override fun clone(): ExportsTrail {
        return ExportsTrail(resolvers.toMutableSet(), patterns.toMutableList())
    }


}
