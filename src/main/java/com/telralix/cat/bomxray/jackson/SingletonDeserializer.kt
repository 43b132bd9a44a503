/*
 * Deserializer that ignores the JSON input and returns the instance given to its constructor. It
 * is registered for that instance's runtime class.
 */
package com.telralix.cat.bomxray.jackson

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer

class SingletonDeserializer<T : Any>(val value: T) : StdDeserializer<T>(value::class.java) {
    override fun deserialize(parser: JsonParser, context: DeserializationContext): T {
        return value
    }

    /**
     * Type metadata is ignored as well, so polymorphic reads also return the same instance.
     */
    override fun deserializeWithType(parser: JsonParser, context: DeserializationContext, typeDeserializer: TypeDeserializer): Any {
        return value
    }
}
