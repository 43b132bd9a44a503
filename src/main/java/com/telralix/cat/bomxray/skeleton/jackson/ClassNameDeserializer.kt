/*
 * Reads a JSON value as a String and builds a ClassName from it through the injected
 * ClassNameFactory, which decides the result.
 */
package com.telralix.cat.bomxray.skeleton.jackson

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.telralix.cat.bomxray.skeleton.ClassName
import com.telralix.cat.bomxray.skeleton.ClassNameFactory

class ClassNameDeserializer(private val factory: ClassNameFactory) : StdDeserializer<ClassName>(ClassName::class.java) {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): ClassName {
        val text = p.readValueAs(String::class.java)
        // A JSON null reads as null, and the !! then throws NullPointerException, so a null
        // ClassName is never returned.
        return factory.create(text!!)
    }
}
