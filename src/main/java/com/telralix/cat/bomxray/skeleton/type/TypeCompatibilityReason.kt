package com.telralix.cat.bomxray.skeleton.type

/**
 * Records how a TypeCompatibilityResult was reached; INCOMPATIBLE is a result rather than an
 * exception.
 */
enum class TypeCompatibilityReason {
    /**
     * Was exactly as given.
     */
    EXACT,

    /**
     * Was boxed and is boxed.
     */
    BOXED,

    /**
     * Was considered as nullable, either historically or preemptively.
     */
    NULLABLE,

    /**
     * Was found to be compatible with another [Type].
     */
    COMPATIBLE,

    /**
     * Was found to be incompatible with another [Type].
     */
    INCOMPATIBLE,

    /**
     * May be compatible and was resolved by a guess.
     */
    GUESS
}
