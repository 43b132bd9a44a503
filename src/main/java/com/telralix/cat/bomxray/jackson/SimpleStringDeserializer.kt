/*
 * Base class for deserializers that read the JSON value as a String and turn it into T through the
 * subclass's valueOf.
 */
package com.telralix.cat.bomxray.jackson

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer

abstract class SimpleStringDeserializer<T>(klass: Class<T>) : StdDeserializer<T>(klass) {
    protected abstract fun valueOf(text: String): T

    override fun deserialize(parser: JsonParser, context: DeserializationContext): T {
        val text = parser.readValueAs(String::class.java)
        // If the value is read as null, !! throws a NullPointerException.
        return valueOf(text!!)
    }
}
