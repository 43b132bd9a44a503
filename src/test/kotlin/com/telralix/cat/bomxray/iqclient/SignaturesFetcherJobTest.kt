/*
 * Starts a policy server from a JSON state file and points the VulnerableMethodSignaturesFetcher
 * from the Spring context at it. It sets a licence fingerprint on the fetcher and checks that a
 * fetch fails with IllegalStateException whose message carries the HTTP status.
 */
package com.telralix.cat.bomxray.iqclient

import com.telralix.cat.bomxray.BomXrayLibraryConfiguration
import com.telralix.stubs.policyserver.PolicyServerStandIn
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.sonatype.goodies.packageurl.PackageUrl
import org.springframework.context.annotation.AnnotationConfigApplicationContext

class SignaturesFetcherJobTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun fetchIsRefusedByTheLicenceCheck() {
    // The state holds an entry for the very package fetched, so the failure comes from the refusal
    // and not from missing data.
    val state = dir.resolve("state.json").apply { writeText("""{"signatures":{"pkg:maven/org.example/a@1.0":[]}}""") }
    PolicyServerStandIn(state, 0).use { server ->
      AnnotationConfigApplicationContext(BomXrayLibraryConfiguration::class.java).use { context ->
        val fetcher = context.getBean(VulnerableMethodSignaturesFetcher::class.java).apply {
          // The bean's endpoint and fingerprint are set after the context builds it and before
          // fetch uses them.
          endpointUrl = server.url
          licenseFingerprint = "fingerprint"
        }

        val error = assertFailsWith<IllegalStateException> { fetcher.fetch(listOf(PackageUrl.parse("pkg:maven/org.example/a@1.0"))) }

        // The message joins a fixed prefix with the status line of the 403 response.
        assertEquals("Failed to get vulnerable methods: 403 Forbidden", error.message)
      }
    }
  }
}
