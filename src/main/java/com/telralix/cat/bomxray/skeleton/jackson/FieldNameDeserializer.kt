/*
 * Jackson deserializer that reads a FieldName's JSON value as a plain string and passes it to an
 * injected factory, which decides how the text becomes a FieldName.
 */
package com.telralix.cat.bomxray.skeleton.jackson

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.telralix.cat.bomxray.skeleton.FieldName
import java.util.function.Function

class FieldNameDeserializer(private val factory: Function<String, FieldName>) : StdDeserializer<FieldName>(FieldName::class.java) {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): FieldName {
        // Reads the current token through Jackson's String handling, so the factory always
        // receives text.
        val text = p.readValueAs(String::class.java)

        return factory.apply(text)
    }
}
