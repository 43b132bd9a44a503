/*
 * Looks up a method, either in one method list or by walking a class lineage in order and
 * returning the first match. Callers supply a BiPredicate over the wanted name-descriptor pair and
 * each candidate method. CONCRETE and STATIC ignore the pair and test only qualifiers, while
 * NAME_DESCRIPTOR compares both name and descriptor.
 */
package com.telralix.cat.bomxray.skeleton

import java.util.function.BiPredicate

import mu.KLogger
import mu.KotlinLogging

internal object MethodFinder {
    private val log: KLogger = KotlinLogging.logger {}

    val CONCRETE = BiPredicate<Pair<MethodName, MethodDescriptor>, SkeletonMethod> { _, method ->
        method.qualifiers.missingAll("abstract")
    }
    val STATIC = BiPredicate<Pair<MethodName, MethodDescriptor>, SkeletonMethod> { _, method ->
        method.qualifiers.hasAll("static")
    }
    val NAME_DESCRIPTOR = BiPredicate<Pair<MethodName, MethodDescriptor>, SkeletonMethod> { (name, descriptor), method ->
        name == method.name && descriptor == method.descriptor
    }

    /**
     * Returns the first method, in iteration order, that passes the filter, or null when none does
     * or the list is empty.
     */
    fun find(
        methods: Iterable<SkeletonMethod>,
        nameDescriptor: Pair<MethodName, MethodDescriptor>,
        filter: BiPredicate<Pair<MethodName, MethodDescriptor>, SkeletonMethod>
    ): SkeletonMethod? {
        for (method in methods) {
            if (filter.test(nameDescriptor, method)) {
                return method
            }
        }

        return null
    }

    fun closestImplementationOf(
        signature: MethodSignature,
        filter: BiPredicate<Pair<MethodName, MethodDescriptor>, SkeletonMethod>,
        lineage: Iterable<SkeletonClass>
    ): SkeletonMethod? {
        if (log.isTraceEnabled) {
            log.trace { "Closest implementing ${signature.name}${signature.descriptor}; lineage:" }
            lineage.forEachIndexed { i, klass ->
                log.trace { "  ".repeat(i + 1) + klass.name }
            }
        }

        val nameDescriptor = Pair(signature.name, signature.descriptor)

        for (klass in lineage) {
            // The first class holding a match wins, so lineage order decides which override is
            // returned; classes without one are skipped.
            return find(klass.methods, nameDescriptor, filter) ?: continue
        }

        return null
    }
}
