/*
 * Jackson deserializer that reads a MethodName's JSON value as a plain string and passes it to an
 * injected factory, which decides how the text becomes a MethodName.
 */
package com.telralix.cat.bomxray.skeleton.jackson

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.telralix.cat.bomxray.skeleton.MethodName
import java.util.function.Function

class MethodNameDeserializer(private val factory: Function<String, MethodName>) : StdDeserializer<MethodName>(MethodName::class.java) {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): MethodName {
        // Reads the current token through Jackson's String handling, so the factory always
        // receives text.
        val text = p.readValueAs(String::class.java)

        return factory.apply(text)
    }
}
