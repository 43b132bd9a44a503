/*
 * Base class for serializers that write T as a single JSON string made by the subclass's stringOf.
 */
package com.telralix.cat.bomxray.jackson

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer

abstract class SimpleStringSerializer<T>(klass: Class<T>) : StdSerializer<T>(klass) {
    abstract protected fun stringOf(value: T): String?

    override fun serialize(value: T, generator: JsonGenerator, provider: SerializerProvider) {
        // stringOf may return null, and that result is passed to writeString as it is.
        val text = stringOf(value)
        generator.writeString(text)
    }
}
