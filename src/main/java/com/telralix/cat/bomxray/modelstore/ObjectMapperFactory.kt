/*
 * Builds Jackson mappers and writers that share the project's modules and settings. create makes a
 * new mapper on each call and passes it through configure, which can also set up a mapper made
 * elsewhere. Both createWriter forms build on create, so each writer gets its own mapper.
 */
package com.telralix.cat.bomxray.modelstore

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.ObjectWriter
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.KotlinFeature
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.telralix.cat.bomxray.bone.jackson.BoneJacksonModule
import com.telralix.cat.bomxray.jackson.BetterPrettyPrinter
import com.telralix.cat.bomxray.asm.jackson.AsmJacksonModule
import com.telralix.cat.bomxray.skeleton.jackson.SkeletonJacksonModule
import org.sonatype.goodies.packageurl.jackson.PackageUrlModule
import org.springframework.stereotype.Component

/**
 * Factory for [ObjectMapper] and [ObjectWriter].
 */
@Component
class ObjectMapperFactory(
    private val boneModule: BoneJacksonModule,
    private val skeletonModule: SkeletonJacksonModule,
    private val asmModule: AsmJacksonModule)
{
  fun create(): ObjectMapper = configure(ObjectMapper())

  fun configure(mapper: ObjectMapper): ObjectMapper
  {
    // Null collections and maps become empty on read, and Kotlin objects deserialize to their
    // single instance.
    mapper.registerModule(KotlinModule.Builder()
        .enable(KotlinFeature.NullToEmptyCollection)
        .enable(KotlinFeature.NullToEmptyMap)
        .enable(KotlinFeature.SingletonSupport)
        .build())
    mapper.registerModule(JavaTimeModule())
    mapper.registerModule(PackageUrlModule())
    mapper.registerModule(boneModule)
    mapper.registerModule(skeletonModule)
    mapper.registerModule(asmModule)

    // Dates are written as ISO-8601 text, not numeric timestamps.
    mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
    // NON_EMPTY leaves out nulls and empty strings, collections and maps on write; with the
    // null-to-empty features above, an omitted list reads back as empty.
    mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY)

    // Allow comments in JSON
    mapper.enable(JsonParser.Feature.ALLOW_COMMENTS)

    // Ignore properties we do not support
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    return mapper
  }

  fun createWriter(pretty: Boolean = false): ObjectWriter =
      create().writer().let {
        // Pretty output uses BetterPrettyPrinter; otherwise the writer stays compact.
        if (pretty) it.with(BetterPrettyPrinter()) else it
      }

  fun createWriter(type: TypeReference<*>, pretty: Boolean = false): ObjectWriter =
      create().writerFor(type).let {
        if (pretty) it.with(BetterPrettyPrinter()) else it
      }
}
