/*
 * Writes a BoneOperator to JSON as a bare string holding only its name.
 */
package com.telralix.cat.bomxray.bone.jackson

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.telralix.cat.bomxray.bone.expression.BoneOperator

/**
 * Custom serializer to render only the operator name.
 */
class BoneOperatorSerializer : StdSerializer<BoneOperator>(BoneOperator::class.java) {
    override fun serialize(value: BoneOperator, generator: JsonGenerator, provider: SerializerProvider) {
        // The output is a JSON string, not an object, so readers must resolve the operator from
        // its name alone.
        generator.writeString(value.name)
    }
}
