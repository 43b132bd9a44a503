/*
 * Writes JavaNullType only under polymorphic typing, where the output is an object carrying just
 * its type id.
 */
package com.telralix.cat.bomxray.skeleton.jackson

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.jsontype.TypeSerializer
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.telralix.cat.bomxray.skeleton.type.java.JavaNullType

class NullTypeSerializer : StdSerializer<JavaNullType>(JavaNullType::class.java) {
    override fun serialize(value: JavaNullType, generator: JsonGenerator, provider: SerializerProvider) {
        // Untyped serialization has nothing to write, so it throws.
        throw UnsupportedOperationException()
    }

    override fun serializeWithType(value: JavaNullType, generator: JsonGenerator, provider: SerializerProvider, serializer: TypeSerializer) {
        // Nothing is written between the START_OBJECT prefix and the suffix, so the object holds
        // only the type id.
        val typeId = serializer.writeTypePrefix(generator, serializer.typeId(value, JsonToken.START_OBJECT))

        serializer.writeTypeSuffix(generator, typeId)
    }
}
