package com.telralix.cat.bomxray.skeleton.type

/**
 * Resolves comparable against type and reports how via the result's reason.
 */
interface TypeCompatibilityResolver {
    /**
     * Resolve the given [type] and [comparable] as compatible.
     *
     * Therefore, determine if [type] is compatible with [comparable], ensuring that [type] matches the same semantics
     * then resolving [comparable] to [type].
     */
    fun resolve(type: Type, comparable: Type): TypeCompatibilityResult
}
