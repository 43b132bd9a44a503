/*
 * Base class for Jackson modules. Its helpers take the target type as a reified type argument,
 * turn it into a Class and pass it, with the given handler, to the matching SimpleModule
 * registration call.
 */
package com.telralix.cat.bomxray.jackson

import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.KeyDeserializer
import com.fasterxml.jackson.databind.module.SimpleModule
import kotlin.reflect.KClass

abstract class JacksonModule : SimpleModule() {

    protected inline fun <reified T : Any> serializer(serializer: JsonSerializer<in T>) {
        addSerializer(T::class.java, serializer)
    }

    protected inline fun <reified T : Any> deserializer(deserializer: JsonDeserializer<out T>) {
        addDeserializer(T::class.java, deserializer)
    }

    protected inline fun <reified T : Any> keyDeserializer(deserializer: KeyDeserializer) {
        addKeyDeserializer(T::class.java, deserializer)
    }

    protected inline fun <reified T : Any> mixin(mixin: KClass<*>) {
        setMixInAnnotation(T::class.java, mixin.java)
    }

    /**
     * Registers the same kind of pairing as the KClass overload, but the annotation source is
     * given as a second type argument.
     */
    protected inline fun <reified T : Any, reified M : Any> mixin() {
        setMixInAnnotation(T::class.java, M::class.java)
    }
}
