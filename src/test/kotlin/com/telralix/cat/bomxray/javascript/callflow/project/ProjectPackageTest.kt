package com.telralix.cat.bomxray.javascript.callflow.project

import com.telralix.cat.bomxray.javascript.callflow.project.Resolver.CommonJS
import com.telralix.cat.bomxray.javascript.callflow.project.Resolver.ESModule
import com.telralix.cat.bomxray.javascript.callflow.project.Resolver.TypeScript
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ProjectPackageTest {
  @TempDir
  lateinit var dir: Path

  private fun packageOf(name: String, json: String) =
    ProjectPackage(dir.resolve(name).apply { writeText(json) }.toFile())

  @Test
  fun entriesAndImportsFollowConditionsAndPatterns() {
    val pkg = packageOf("exports.json", """{"name": "p", "type": "module", "main": "main.js", "module": "esm.js",
      "exports": {".": [{"types": "./p.d.ts", "import": "./esm/index.mjs", "require": "./cjs/index.js"}, "./other.js"],
        "./features/*.js": {"node": {"require": "./cjs/*.js"}, "default": "./src/*.js"}, "./internal/*": null},
      "imports": {"#dep": {"import": "./dep.mjs", "default": "./dep.js"}, "#lib/*": "./lib/*.js"}}""")
    assertEquals(listOf("p", "ESModule"), listOf(pkg.name, "${pkg.type}"))
    assertEquals(listOf("./cjs/index.js"), pkg.entries(".", setOf(CommonJS)).allEntries())
    assertEquals(listOf("./p.d.ts", "./esm/index.mjs"), pkg.entries(".", setOf(ESModule, TypeScript)).defaults)
    assertEquals(listOf("esm.js", "main.js"), listOf(setOf(ESModule), setOf(CommonJS)).map { pkg.entries(".", it).mainModule })
    assertEquals(listOf("./cjs/a.js"), pkg.entries("./features/a.js", setOf(CommonJS)).defaults)
    assertEquals(listOf("./src/a.js"), pkg.entries("./features/a.js", setOf(ESModule)).defaults)
    assertEquals(listOf(), pkg.entries("./internal/a", setOf(ESModule)).defaults + pkg.entries("./none", setOf(ESModule)).defaults)
    assertEquals(listOf("./dep.js", "./dep.mjs", "./lib/x/y.js"),
      listOf(pkg.importsMatch("#dep", setOf(CommonJS)), pkg.importsMatch("#dep", setOf(ESModule)), pkg.importsMatch("#lib/x/y", setOf())))
    assertNull(pkg.importsMatch("#none", setOf(ESModule)))

    val plain = packageOf("plain.json", """{"main": "lib/main.js", "browser": "browser.js", "typings": "index.d.ts"}""")
    assertEquals(listOf("lib/main.js", "browser.js", "index.d.ts"), plain.entries(".", setOf(CommonJS, TypeScript)).allEntries())
    assertEquals(listOf("./sub"), plain.entries("./sub", setOf(CommonJS)).allEntries())
    assertEquals(listOf("index.js"), packageOf("bare.json", "{}").entries(".", setOf(ESModule)).defaults)
  }
}
