/*
 * Decides how two Java types relate and returns the result of the first rule that matches. The
 * rules are tried in this order: identity, boxing, null assignment, and then the subtype graph
 * from JavaTypesFactory, checked both ways. Any remaining pair becomes a guess at ANY_TYPE unless
 * void is involved, in which case it is incompatible.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.ReferenceType
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResolver
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.boxed
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.compatible
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.exact
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.guess
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.incompatible
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.nullable
import mu.KotlinLogging
import org.springframework.stereotype.Component

/**
 * The resolver of this package's Java types. Its bean is named apart from the skeleton JavaTypeCompatibilityResolver,
 * which is the primary TypeCompatibilityResolver.
 */
@Component("javaTypesCompatibilityResolver")
class JavaTypeCompatibilityResolver(
        typeGraphFactory: JavaTypesFactory
) : TypeCompatibilityResolver {

    /**
     * Built once from the factory at construction and reused by every resolve call.
     */
    private val types: JavaTypes = typeGraphFactory.create()

    override fun resolve(type: Type, comparable: Type): TypeCompatibilityResult {
        log.trace { "Resolve compatible: $type -> $comparable" }
        // Branch order matters: a boxable type paired with its own box type is reported as boxed
        // before the graph is consulted.
        val resolved = when {
            // Equal types, including void with void, resolve as exact.
            type == comparable -> exact(type)
            type is BoxableType && type.boxType == comparable -> boxed(comparable)
            comparable is BoxableType && comparable.boxType == type -> boxed(type)
            // Null paired with a boxable type yields its box type, not a nullable result.
            type is BoxableType && comparable == JavaNullType -> boxed(type.boxType)
            comparable is BoxableType && type == JavaNullType -> boxed(comparable.boxType)
            // Null paired with any other reference type yields nullable for that reference type.
            type is ReferenceType && comparable == JavaNullType -> nullable(type)
            comparable is ReferenceType && type == JavaNullType -> nullable(comparable)
            // The result names the second argument of whichever isCompatible call succeeded.
            types.isCompatible(type, comparable) -> compatible(comparable)
            types.isCompatible(comparable, type) -> compatible(type)
            // Reached only when no earlier rule matched. A pair in which neither side is void
            // becomes a guess; otherwise the pair is incompatible with NOTHING_TYPE.
            type != JavaVoidType && comparable != JavaVoidType -> guess(JavaTypesFactory.ANY_TYPE)
            else -> incompatible(JavaTypesFactory.NOTHING_TYPE)
        }
        log.trace { "Resolved compatible: $type -> $comparable := $resolved" }
        return resolved
    }

    companion object {

        private val log = KotlinLogging.logger { }
    }
}
