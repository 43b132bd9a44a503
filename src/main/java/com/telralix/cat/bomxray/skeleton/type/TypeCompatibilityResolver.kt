package com.telralix.cat.bomxray.skeleton.type

import java.util.function.BiFunction

/**
 * Resolves comparable against type and reports how via the result's reason. An implementation overrides either
 * [apply] or [resolve]; each defaults to the other.
 */
interface TypeCompatibilityResolver : BiFunction<Type, Type, TypeCompatibilityResult> {
    /**
     * Resolve the given [type] and [comparable] as compatible.
     *
     * Therefore, determine if [type] is compatible with [comparable], ensuring that [type] matches the same semantics
     * then resolving [comparable] to [type].
     */
    fun resolve(type: Type, comparable: Type): TypeCompatibilityResult = apply(type, comparable)

    override fun apply(type: Type, comparable: Type): TypeCompatibilityResult = resolve(type, comparable)
}
