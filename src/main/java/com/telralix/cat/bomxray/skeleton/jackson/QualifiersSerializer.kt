/*
 * Writes Qualifiers as a single JSON array of its flags, the array shape QualifiersDeserializer
 * reads.
 */
package com.telralix.cat.bomxray.skeleton.jackson

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.telralix.cat.bomxray.skeleton.Qualifiers

class QualifiersSerializer : StdSerializer<Qualifiers>(Qualifiers::class.java) {
    override fun serialize(
        value: Qualifiers,
        generator: JsonGenerator,
        provider: SerializerProvider
    ) {
        // The flags are copied to an array and written from offset 0 for all size entries, so
        // empty flags give [].
        generator.writeArray(value.flags.toTypedArray(), 0, value.flags.size)
    }
}
