package com.telralix.cat.bomxray.workspace.builder

import com.telralix.cat.bomxray.skeleton.MethodBody
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import java.util.function.Supplier
import mu.KotlinLogging

/**
 * [MethodBodyCache] with support for registration of factory's and constructing new instances.
 */
abstract class MethodBodyCacheSupport() : MethodBodyCache {

    companion object {
        private val log = KotlinLogging.logger {}
    }

    /**
     * A plain map that is not thread safe, so all register calls must finish before get is used
     * from other threads.
     */
    private val factories: MutableMap<SkeletonMethod, Supplier<MethodBody>> = mutableMapOf()

    override fun register(method: SkeletonMethod, factory: Supplier<MethodBody>) {
        log.trace { "Register: $method -> $factory" }
        // A method may be registered once only; a second register throws IllegalStateException
        // instead of replacing the factory.
        check(!factories.containsKey(method)) { "Method already registered: $method" }
        factories[method] = factory
    }

    /**
     * Create a new [MethodBody] instance for the given method.
     * @param method    The [SkeletonMethod] to create the [MethodBody] for
     * @throws IllegalStateException if the method has not been registered
     */
    protected fun create(method: SkeletonMethod): MethodBody {
        val factory = factories[method] ?: throw IllegalStateException("Method not registered: $method")
        log.trace { "Create body for method: $method using factory: $factory" }
        // Each call runs the factory again, so the caching subclass decides how often a body is
        // built.
        return factory.get()
    }
}
