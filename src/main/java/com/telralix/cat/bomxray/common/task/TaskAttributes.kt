package com.telralix.cat.bomxray.common.task

import kotlin.reflect.KClass

import mu.KotlinLogging

/**
 * A collection of attributes for a task.
 * Attributes are addressed/resolved based on type/class scoping.
 */
class TaskAttributes
{
    companion object
    {
        private val log = KotlinLogging.logger {}
    }

    // Keys are usually Class objects, so a KClass key must be converted to its Java class before
    // lookup or it addresses a different slot.
    private val backing = mutableMapOf<Any, Any>()

    val keys: Set<Any>
        get() = backing.keys

    fun put(key: Any, value: Any)
    {
        log.trace { "Put: $key=$value" }
        backing[key] = value
    }

    // Stores under key.java so values put by KClass and by Class resolve to the same entry.
    fun <T : Any> put(key: KClass<T>, value: T) = put(key.java, value)

    inline fun <reified T : Any> put(value: T) = put(T::class.java, value)

    // Scoped by the runtime class, so a subtype instance is not found when looking up by its
    // supertype.
    fun set(value: Any) = put(value.javaClass, value)

    fun get(key: Any) = backing[key]

    fun <T : Any> get(type: Class<T>): T? = get(type as Any) as T?

    fun <T : Any> get(type: KClass<T>): T? = get(type.java)

    // Fails with IllegalStateException when the key is absent.
    fun require(key: Any): Any = backing[key] ?: error("Missing value for key: $key")

    fun <T : Any> require(type: Class<T>): T = require(type as Any) as T

    fun <T : Any> require(type: KClass<T>): T = require(type.java)

    inline fun <reified T : Any> require(): T = require(T::class)

    /**
     * Resolve a value that may have been previously added or added on-demand.
     * Uses the factory to create a new instance of the value if not already present.
     * Uses the type [T] as the scoping.
     */
    inline fun <reified T : Any> getOrPut(factory: () -> T): T
    {
        // Not atomic: two callers may both see null, both run the factory, and the later put wins.
        var value = get(T::class)

        if (value == null) {
            value = factory()
            put(T::class, value)
        }

        return value
    }

    fun remove(key: Any)
    {
        log.trace { "Remove: $key" }
        backing.remove(key)
    }
}
