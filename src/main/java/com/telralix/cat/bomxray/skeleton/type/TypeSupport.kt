/*
 * Gives concrete types identity by descriptor: equality and hashing use only the descriptor, never
 * the name. toString shows only the name.
 */
package com.telralix.cat.bomxray.skeleton.type

import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode

/**
 * Base of the concrete [Type]s. Types are equal when their descriptors are, since the same type may be built more
 * than once (as `JavaClassType.of(..)` does).
 *
 * The descriptor is given to the constructor, or a subclass overrides [descriptor].
 */
abstract class TypeSupport(override val name: String) : SkeletonNode(), Type {
    private var givenDescriptor: String? = null

    constructor(name: String, descriptor: String) : this(name) {
        givenDescriptor = descriptor
    }

    /**
     * Throws IllegalStateException when the name-only constructor was used and no subclass
     * overrides this. equals and hashCode then throw too.
     */
    override val descriptor: String
        get() = checkNotNull(givenDescriptor) { "No descriptor: $name" }

    override fun equals(other: Any?): Boolean = other is Type && other.descriptor == descriptor

    override fun hashCode(): Int = descriptor.hashCode()

    override fun toString(): String = name
}
