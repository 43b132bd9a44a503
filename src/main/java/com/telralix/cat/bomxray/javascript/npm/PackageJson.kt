/*
 * Wraps a parsed package.json as a map from its top-level keys to their values. create checks that
 * the file exists, then reads it with a shared Jackson reader built lazily on first use.
 */
package com.telralix.cat.bomxray.javascript.npm

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.ObjectReader
import mu.KotlinLogging
import java.io.File

/**
 * Utils to deal with `package.json` files.
 */
class PackageJson(
    val document: Map<String, Any?>,
) {
    companion object {
        private val log = KotlinLogging.logger {}

        private val documentType = object : TypeReference<Map<String, Any?>>() {}
        private val objectMapper = ObjectMapper()

        private val documentReader: ObjectReader by lazy { objectMapper.readerFor(documentType) }

        fun create(file: File): PackageJson {
            require(file.exists()) { "Missing file: $file" }
            log.debug { "Reading: $file" }
            val document = documentReader.readValue<Map<String, Any?>>(file)
            return PackageJson(document)
        }
    }

    val main: String
        get() {
            // Falls back to index.js when main is absent or null; a non-string value throws
            // ClassCastException.
            return (document["main"] ?: "index.js") as String
        }
}
