/*
 * Sends a list of package URLs as JSON to a vulnerability-signatures REST path on the configured
 * endpoint and parses the reply into the nested data classes below. Callers set endpointUrl and
 * licenseFingerprint before calling fetch, and the shared companion mapper both writes the request
 * and reads the reply.
 */
package com.telralix.cat.bomxray.iqclient

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.telralix.cat.bomxray.common.canonical
import mu.KotlinLogging
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.sonatype.goodies.packageurl.PackageUrl
import org.sonatype.goodies.packageurl.jackson.PackageUrlModule
import org.springframework.beans.factory.config.ConfigurableBeanFactory
import org.springframework.context.annotation.Scope
import java.net.URI

@org.springframework.stereotype.Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
class VulnerableMethodSignaturesFetcher {

  companion object {
    private val log = KotlinLogging.logger {}

    private val objectMapper = jacksonObjectMapper().apply {
      registerModule(PackageUrlModule())
      // Replies may carry fields the data classes do not declare; these are dropped instead of
      // failing deserialization.
      configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }
  }

  var endpointUrl: URI = URI.create("https://iq.example")

  /**
   * Must be assigned before fetch, otherwise reading it throws
   * UninitializedPropertyAccessException.
   */
  lateinit var licenseFingerprint: String

  fun fetch(coordinates: List<PackageUrl>): ComponentsWithSignatures {
    log.debug { "Endpoint URL: $endpointUrl" }
    log.debug { "IQ license fingerprint: ****" }
    val url = endpointUrl.toHttpUrlOrNull() ?: throw IllegalArgumentException("Invalid endpoint URL: $endpointUrl")
    val httpUrl = url.newBuilder()
        .addEncodedPathSegments("rest/component/signatures/vulnerability")
        .build()
    log.debug { "HTTP URL: $httpUrl" }
    // Each coordinate is canonicalised and wrapped, giving a JSON array of objects with one
    // packageUrl field.
    val json = objectMapper.writeValueAsString(coordinates.map { Component(it.canonical()) })
    log.debug { "JSON: $json" }
    val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
    val request = Request.Builder()
        .url(httpUrl)
        .header("X-CLM-Token", licenseFingerprint)
        .post(body)
        .build()
    // use closes the response whether fetch returns or throws.
    OkHttpClient().newCall(request).execute().use { response ->
      if (!response.isSuccessful)
        throw IllegalStateException("Failed to get vulnerable methods: ${response.code} ${response.message}")
      val responseBody = response.body ?: throw IllegalStateException("Response body is empty")
      val bodyString = responseBody.string()
      log.debug { "JSON: $bodyString" }
      return objectMapper.readValue(bodyString)
    }
  }

  data class Component(
    val packageUrl: PackageUrl
  )

  /**
   * packageUrl is nullable, so a reply entry without one still deserializes.
   */
  data class ComponentSignatures(
    val packageUrl: PackageUrl?,
    val signatures: List<Signature>
  )

  data class Signature(
    val anchor: String,
    val signatureType: String,
    val signatureLanguage: String,
    val functionSignature: FunctionSignature,
    val cves: List<String>?,
    val vulnerabilityIdentifier: String
  )

  data class FunctionSignature(
    val functionDescriptor: String
  )

  data class ComponentsWithSignatures(
    val components: List<ComponentSignatures>
  )
}
