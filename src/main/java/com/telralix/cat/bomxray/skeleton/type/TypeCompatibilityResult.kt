package com.telralix.cat.bomxray.skeleton.type

/**
 * Pairs the resolved type with the reason it was resolved that way.
 */
data class TypeCompatibilityResult(
    /**
     * The resolved type.
     */
    val type: Type,

    /**
     * Reason in which the [type] was resolved.
     */
    val reason: TypeCompatibilityReason
) {
    /**
     * Each factory just fixes the reason, so callers never build the reason themselves.
     */
    companion object {
        /**
         * Given [type] was exactly as given.
         */
        fun exact(type: Type): TypeCompatibilityResult = TypeCompatibilityResult(
            type, TypeCompatibilityReason.EXACT
        )

        /**
         * Given [type] was boxed and is boxed.
         */
        fun boxed(type: Type): TypeCompatibilityResult = TypeCompatibilityResult(
            type, TypeCompatibilityReason.BOXED
        )

        /**
         * Given [type] was considered as nullable.
         */
        fun nullable(type: Type): TypeCompatibilityResult = TypeCompatibilityResult(
            type, TypeCompatibilityReason.NULLABLE
        )

        /**
         * Given [type] was found to be compatible with another [Type].
         */
        fun compatible(type: Type): TypeCompatibilityResult = TypeCompatibilityResult(
            type, TypeCompatibilityReason.COMPATIBLE
        )

        /**
         * Given [type] was found to be incompatible with another [Type].
         */
        fun incompatible(type: Type): TypeCompatibilityResult = TypeCompatibilityResult(
            type, TypeCompatibilityReason.INCOMPATIBLE
        )

        /**
         * Given [type] may be compatible and was resolved by a guess.
         */
        fun guess(type: Type): TypeCompatibilityResult = TypeCompatibilityResult(
            type, TypeCompatibilityReason.GUESS
        )
    }
}
