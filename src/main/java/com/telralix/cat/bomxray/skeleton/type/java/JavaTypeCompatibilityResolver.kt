/*
 * Resolves how two Java types fit together and returns the kind of match along with the common
 * type. Checks run in a fixed order and the first match wins: equality, then boxing, then null
 * against boxable types and then against reference types, then the type graph in both directions,
 * and finally a guess of the any type unless either side is void.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.ReferenceType
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResolver
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult

import mu.KotlinLogging

import org.springframework.context.annotation.Primary
import org.springframework.stereotype.Component

/**
 * The resolver of the skeleton Java types; the one injected where a TypeCompatibilityResolver is asked for.
 */
@Primary
@Component
class JavaTypeCompatibilityResolver(typeGraphFactory: JavaTypeGraphFactory) : TypeCompatibilityResolver {

    /**
     * The graph is built once per resolver and queried on every call.
     */
    private val types = typeGraphFactory.create()

    override fun apply(type: Type, comparable: Type): TypeCompatibilityResult {
        log.trace { "Resolve compatible: $type -> $comparable" }

        val resolved =
            when {
                type == comparable -> TypeCompatibilityResult.exact(type)
                // For example, long against java/lang/Long gives boxed(java/lang/Long), and the
                // reversed order gives the same result.
                type is BoxableType && type.boxType == comparable -> TypeCompatibilityResult.boxed(comparable)
                comparable is BoxableType && comparable.boxType == type -> TypeCompatibilityResult.boxed(type)
                // A primitive cannot hold null, so null paired with long resolves to its box type.
                type is BoxableType && comparable == JavaNullType -> TypeCompatibilityResult.boxed(type.boxType)
                comparable is BoxableType && type == JavaNullType -> TypeCompatibilityResult.boxed(comparable.boxType)
                type is ReferenceType && comparable == JavaNullType -> TypeCompatibilityResult.nullable(type)
                comparable is ReferenceType && type == JavaNullType -> TypeCompatibilityResult.nullable(comparable)
                // The graph is checked in both directions, and the result carries the side that
                // the other one is compatible with.
                types.isCompatible(type, comparable) -> TypeCompatibilityResult.compatible(comparable)
                types.isCompatible(comparable, type) -> TypeCompatibilityResult.compatible(type)
                // Any two non-void types still resolve, as a guess; void paired with anything
                // other than itself is incompatible and gives the nothing type.
                type != JavaVoidType && comparable != JavaVoidType -> TypeCompatibilityResult.guess(JavaTypeGraphFactory.ANY_TYPE)
                else -> TypeCompatibilityResult.incompatible(JavaTypeGraphFactory.NOTHING_TYPE)
            }

        log.trace { "Resolved compatible: $type -> $comparable := $resolved" }
        return resolved
    }

    companion object {

        private val log = KotlinLogging.logger {  }

    }

}
