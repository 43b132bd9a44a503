/*
 * Publishes small Maven artifacts into a file-based remote repository and resolves one of them
 * through the ComponentResolver of a Spring context. The resolver reads the remote URL and local
 * repository directory from properties, so they are added before the context is refreshed. The
 * checks cover which dependency scopes become components, how each is described, what is copied
 * into the local repository and that a path-like artifact id is refused.
 */
package com.telralix.cat.bomxray.maven

import com.telralix.cat.bomxray.BomXrayLibraryConfiguration
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.eclipse.aether.artifact.DefaultArtifact
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import org.springframework.core.env.MapPropertySource

class MavenJobsTest {
  @TempDir
  lateinit var dir: Path

  /** Publishes org.example:[id]:1.0 with the given dependencies (id to scope) in the remote repository. */
  private fun publish(remote: Path, id: String, vararg deps: Pair<String, String>) {
    // Follows the repository layout group/artifact/version; the jar's content is just the id as
    // text.
    val version = Files.createDirectories(remote.resolve("org/example/$id/1.0"))
    val dependencies = deps.joinToString("") { (dep, scope) ->
      "<dependency><groupId>org.example</groupId><artifactId>$dep</artifactId><version>1.0</version><scope>$scope</scope></dependency>"
    }
    version.resolve("$id-1.0.pom").writeText("<project><modelVersion>4.0.0</modelVersion><groupId>org.example</groupId>" +
        "<artifactId>$id</artifactId><version>1.0</version><dependencies>$dependencies</dependencies></project>")
    version.resolve("$id-1.0.jar").writeText(id)
  }

  @Test
  fun resolveComponentIntoLocalRepository() {
    val remote = dir.resolve("remote")
    val local = dir.resolve("local")
    // a depends on b to e with four scopes, so the test sees how each scope is treated.
    publish(remote, "a", "b" to "compile", "c" to "runtime", "d" to "test", "e" to "provided")
    listOf("b", "c", "d", "e").forEach { publish(remote, it) }

    AnnotationConfigApplicationContext().use { context ->
      context.environment.propertySources.addFirst(MapPropertySource("test", mapOf(
          "bomxray.maven.resolver.urls" to remote.toUri().toString(),
          "bomxray.maven.resolver.repository-directory" to local.toString())))
      context.register(BomXrayLibraryConfiguration::class.java)
      context.refresh()
      val resolver = context.getBean(ComponentResolver::class.java)

      val components = resolver.resolve(DefaultArtifact("org.example:a:1.0"))

      // The test-scoped d is left out, provided e is kept, and a itself is the PROJECT component.
      assertEquals(listOf("a PROJECT", "b DIRECT", "c DIRECT", "e DIRECT"), components.map { "${it.artifact.artifactId} ${it.type}" })
      // A description names the component, its type and scope, then the dependency path from a to
      // it.
      assertEquals("""
        pkg:maven/org.example/c@1.0?type=jar (DIRECT runtime)
          pkg:maven/org.example/a@1.0?type=jar
            \- pkg:maven/org.example/c@1.0?type=jar""".trimIndent(), components[2].describe())
      listOf("a", "b", "c", "e").forEach { assertTrue(local.resolve("org/example/$it/1.0/$it-1.0.jar").exists(), it) }
      // d is never downloaded, matching its absence from the components.
      assertFalse(local.resolve("org/example/d/1.0/d-1.0.jar").exists())
      assertTrue(local.resolve("org/example/a/maven-metadata-local.xml").readText().contains("<version>1.0</version>"))
      // An artifact id made of parent-directory segments is refused with IllegalArgumentException.
      assertFailsWith<IllegalArgumentException> { resolver.resolve(DefaultArtifact("org.example:../../..:1.0")) }
    }
  }
}
