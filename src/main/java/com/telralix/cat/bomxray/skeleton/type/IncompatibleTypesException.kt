package com.telralix.cat.bomxray.skeleton.type

/**
 * Thrown when no compatible type is found; the message lists the candidate types.
 */
class IncompatibleTypesException : RuntimeException {
    /**
     * Defines a failure when there are no compatible types for a given [types].
     */
    constructor(types: Set<Type>) : super("Incompatible types: $types")

    /**
     * Defines a failure when there are no compatible types for a given [given].
     */
    constructor(given: Type, types: Set<Type>) : super("Incompatible type: $given -> $types")
}
