/*
 * Jackson serializer for JavaNullType that works only with polymorphic type info: plain
 * serialization throws, while the typed path writes an object holding nothing but the type id.
 */
package com.telralix.cat.bomxray.java.type

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.jsontype.TypeSerializer
import com.fasterxml.jackson.databind.ser.std.StdSerializer

class JavaNullTypeSerializer : StdSerializer<JavaNullType>(
    JavaNullType::class.java
) {
    override fun serialize(value: JavaNullType, generator: JsonGenerator, provider: SerializerProvider) {
        throw UnsupportedOperationException()
    }

    override fun serializeWithType(
        value: JavaNullType,
        generator: JsonGenerator,
        provider: SerializerProvider,
        serializer: TypeSerializer
    ) {
        // START_OBJECT makes the prefix and suffix open and close a JSON object around the empty
        // body.
        val typeId = serializer.typeId(value, JsonToken.START_OBJECT)
        serializer.writeTypePrefix(generator, typeId).also {
            // nothing to serialize
            serializer.writeTypeSuffix(generator, it)
        }
    }
}
