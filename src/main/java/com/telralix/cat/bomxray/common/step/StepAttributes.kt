/*
 * Holds step values in an insertion-ordered map keyed by arbitrary objects, most often a Class.
 * The typed overloads turn KClass keys into Class keys, so Kotlin and Java type keys reach the
 * same entry.
 */
package com.telralix.cat.bomxray.common.step

import kotlin.reflect.KClass
import mu.KotlinLogging

/**
 * Attributes associated with a step.
 */
class StepAttributes {

    private val binding = LinkedHashMap<Any, Any>()

    fun getKeys(): Set<Any> = binding.keys


    fun put(key: Any, value: Any) {
        log.trace { "Put: $key=$value" }

        binding[key] = value
    }

    fun <T: Any> put(key: KClass<T>, value: T) = put(key.java, value)

    inline fun <reified T: Any> put(value: T) = put(T::class.java, value)

    /**
     * Keys by the runtime class, unlike the reified put: set(ArrayList()) is stored under
     * ArrayList, so require<List<*>>() would not find it.
     */
    fun set(value: Any) = put(value.javaClass, value)


    @Suppress("UNCHECKED_CAST")
    operator fun get(key: Any): Any? {
        return binding[key]
    }

    fun <T: Any> get(type: Class<T>): T? {
        return get(type as Any) as T?
    }

    fun <T: Any> get(type: KClass<T>): T? {
        return get(type.java)
    }

    @Suppress("UNCHECKED_CAST")
    fun require(key: Any): Any {
        // An absent key raises IllegalStateException instead of returning null.
        return binding[key] ?: error("Missing value for key: $key")
    }

    fun <T: Any> require(type: Class<T>): T {
        return require(type as Any) as T
    }

    fun <T: Any> require(type: KClass<T>): T {
        return require(type.java)
    }

    inline fun <reified T: Any> require(): T {
        return require(T::class)
    }

    /**
     * The factory runs only when no value is stored under T.
     */
    inline fun <reified T: Any> getOrPut(factory: () -> T): T =
        get(T::class) ?: factory().apply { put(T::class, this) }


    fun remove(key: Any) {
        log.trace { "Remove: $key" }

        binding.remove(key)
    }


    companion object {
        private val log = KotlinLogging.logger { }
    }
}
