/*
 * Reads a JSON array of strings into Qualifiers through a replaceable factory, which by default
 * spreads the elements into Qualifiers.of.
 */
package com.telralix.cat.bomxray.skeleton.jackson

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.telralix.cat.bomxray.skeleton.Qualifiers
import java.util.function.Function

/**
 * factory is a var, so the conversion can be swapped after construction.
 */
class QualifiersDeserializer(
    var factory: Function<Array<String>, Qualifiers> = DEFAULT_FACTORY
) : StdDeserializer<Qualifiers>(Qualifiers::class.java) {
    override fun deserialize(parser: JsonParser, context: DeserializationContext): Qualifiers {
        // The whole array is read through the context first and then given to the factory, so
        // ["a","b"] becomes Qualifiers.of("a","b").
        return factory.apply(context.readValue(parser, ARRAY_STRING_TYPE))
    }

    companion object {
        private val ARRAY_STRING_TYPE: Class<Array<String>> = Array<String>::class.java

        val DEFAULT_FACTORY: Function<Array<String>, Qualifiers> = Function { Qualifiers.of(*it) }
    }
}
