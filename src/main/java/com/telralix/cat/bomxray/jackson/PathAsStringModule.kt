/*
 * Makes Jackson write java.nio Path values as their toString text and read such text back into a
 * Path, so paths round-trip as plain JSON strings.
 */
package com.telralix.cat.bomxray.jackson

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.Module
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer
import java.nio.file.Path
import java.nio.file.Paths

class PathAsStringModule : SimpleModule() {
    override fun setupModule(context: Module.SetupContext) {
        addSerializer(Path::class.java, ToStringSerializer())
        // Reads a Path back from its string form
        addDeserializer(Path::class.java, object : JsonDeserializer<Path>() {
            override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Path =
                Paths.get(p.valueAsString)
        })
        // Runs last because SimpleModule hands its added serializers and deserializers to the
        // context here; anything added afterwards would not be registered.
        super.setupModule(context)
    }
}
