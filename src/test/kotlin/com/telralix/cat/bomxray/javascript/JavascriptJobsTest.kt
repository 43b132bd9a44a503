/*
 * Runs the JavaScript analysis end to end on files written to a temporary directory. A launched
 * agent process summarizes one source file at a time into length-delimited Scope records.
 * WorkspaceBuilder turns a project's sources into module scopes and a scope graph, and
 * CallflowBuilder derives a function call graph from the workspace entry points. Signature
 * generation, matching and DOT export then work on those results. With a per-class lifecycle,
 * analyze runs once, every test shares its agent, workspace and call flow, and close shuts the
 * Spring context.
 */
package com.telralix.cat.bomxray.javascript

import com.telralix.cat.bomxray.BomXrayLibraryConfiguration
import com.telralix.cat.bomxray.javascript.agent.AgentService
import com.telralix.cat.bomxray.javascript.agent.jsonrpc.SummerParams
import com.telralix.cat.bomxray.javascript.agent.launch.AgentProcess
import com.telralix.cat.bomxray.javascript.agent.summer.Scope
import com.telralix.cat.bomxray.javascript.agent.summer.ScopeKind
import com.telralix.cat.bomxray.javascript.callflow.Callflow
import com.telralix.cat.bomxray.javascript.callflow.CallflowAlgorithm
import com.telralix.cat.bomxray.javascript.callflow.CallflowBuilder
import com.telralix.cat.bomxray.javascript.callflow.FunctionCallGraphDotExporterFactory
import com.telralix.cat.bomxray.javascript.callflow.ScopeGraphDotExporterFactory
import com.telralix.cat.bomxray.javascript.callflow.match.SignatureMatchOption
import com.telralix.cat.bomxray.javascript.callflow.match.SignatureMatchStrategy
import com.telralix.cat.bomxray.javascript.callflow.match.SignatureMatcherFactory
import com.telralix.cat.bomxray.javascript.callflow.project.ProjectLocator
import com.telralix.cat.bomxray.javascript.callflow.signature.ExportSignature
import com.telralix.cat.bomxray.javascript.callflow.signature.Signature
import com.telralix.cat.bomxray.javascript.callflow.signature.SignatureGeneratorFactory
import com.telralix.cat.bomxray.javascript.callflow.workspace.ModuleScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.Workspace
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceBuilder
import java.io.StringWriter
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import org.springframework.context.annotation.AnnotationConfigApplicationContext

/**
 * The JavaScript call-flow jobs on an app of two modules that calls a package in its node_modules.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class JavascriptJobsTest {
  /**
   * Set from analyze's TempDir parameter so that every test writes beside the same app.
   */
  private lateinit var dir: Path
  /**
   * Created with the instance; under the per-class lifecycle one context serves all tests.
   */
  private val context = AnnotationConfigApplicationContext(BomXrayLibraryConfiguration::class.java)
  private lateinit var agent: AgentProcess
  private lateinit var app: Workspace
  private lateinit var callflow: Callflow

  /**
   * Creates missing parent directories and strips the common indent of raw strings before writing,
   * then returns the written path.
   */
  private fun write(path: String, text: String): Path =
    dir.resolve(path).also { it.parent.createDirectories() }.apply { writeText(text.trimIndent()) }

  private fun workspaceOf(source: Path): Workspace = context.getBean(WorkspaceBuilder::class.java).also {
    it.projectConfig = ProjectLocator(listOf(source)).getProjectConfig()
    it.agent = agent
  }.build()

  @BeforeAll
  fun analyze(@TempDir dir: Path) {
    this.dir = dir
    write("app/package.json", """{"name": "app"}""")
    // main calls a local helper and the package's merge, and the module's top level calls main, so
    // main is reachable from the module.
    write("app/src/index.js", """
      const lib = require('vulnlib');
      const { helper } = require('./util');
      function main() { return helper(lib.merge({}, {})); }
      main();""")
    write("app/src/util.js", "exports.helper = function (x) { return x; };")
    // the package's entry is the conditional export that require takes
    write("app/node_modules/vulnlib/package.json",
      """{"name": "vulnlib", "exports": {".": {"import": "./lib/esm.mjs", "require": "./lib/index.js"}}}""")
    // merge calls copy, while unsafeEval is exported but never called by the app, so call flow and
    // matching must leave it out.
    write("app/node_modules/vulnlib/lib/index.js", """
      function merge(a, b) { return copy(a, b); }
      function copy(a, b) { return Object.assign(a, b); }
      function unsafeEval(code) { return eval(code); }
      module.exports = { merge, unsafeEval };""")
    // The agent is launched before any workspace is built because workspaceOf hands it to the
    // builder.
    agent = context.getBean(AgentService::class.java).apply { directory = dir.resolve("agent") }.launch()
    app = workspaceOf(dir.resolve("app/src"))
    // The call flow starts from the entry points the app workspace found and uses the NBA
    // algorithm.
    callflow = context.getBean(CallflowBuilder::class.java).also {
      it.algorithm = CallflowAlgorithm.NBA
      it.workspace = app
      it.entryPoints = app.entryPoints
    }.build()
  }

  @AfterAll
  fun close() = context.close()

  @Test
  fun summarizeFilesWithTheAgent() {
    val summary = agent.remote.summer(SummerParams("${dir.resolve("app/src/index.js")}")).get(1, TimeUnit.MINUTES)
    // parseDelimitedFrom returns null at the end of the stream, which ends generateSequence after
    // the last record.
    val scopes = Files.newInputStream(Path.of(summary.filePath)).use { input ->
      generateSequence { Scope.parseDelimitedFrom(input) }.toList()
    }

    // The reported byte and scope counts must match the file written and the records read from it.
    assertEquals(Files.size(Path.of(summary.filePath)), summary.byteCount)
    assertEquals(summary.scopeCount, scopes.size)
    val module = scopes.first()
    // The first record is the module scope, with id 0 and no parent.
    assertEquals(listOf(0, ScopeKind.MODULE, false), listOf(module.id, module.kind, module.hasParentId()))
    assertEquals("${dir.resolve("app/src/index.js")}", module.module.name)
    // Only require imports are kept, in source order.
    assertEquals(listOf("vulnlib", "./util"), module.module.importsList.filter { it.require }.map { it.source })
    assertEquals(listOf("main"), module.callsitesList.map { it.functionName })
    val main = scopes.single { it.hasFunction() && it.function.name == "main" }
    // Each callsite is rebuilt as receiver.function, dropping an empty receiver, so helper stays
    // bare and lib.merge keeps its receiver.
    assertEquals(setOf("helper", "lib.merge"), main.callsitesList.map { listOf(it.receiver, it.functionName).filter(String::isNotEmpty).joinToString(".") }.toSet())
    // util.js gives two scopes.
    assertEquals(2, agent.remote.summer(SummerParams("${dir.resolve("app/src/util.js")}")).get(1, TimeUnit.MINUTES).scopeCount)

    // A syntax error comes back as a ResponseErrorException, wrapped in ExecutionException by the
    // future's get, and its message names the file and position.
    val broken = write("broken.js", "const = ;")
    val failure = assertFailsWith<ExecutionException> { agent.remote.summer(SummerParams("$broken")).get(1, TimeUnit.MINUTES) }
    assertTrue(failure.cause is ResponseErrorException && "$broken: Unexpected token (1:6)" in failure.cause!!.message!!)
  }

  @Test
  fun buildWorkspaceAndCallGraph() {
    // The app's two modules come first, then the package's index.js, the only module marked as a
    // dependency.
    assertEquals(listOf("index.js false", "util.js false", "index.js true"),
      app.scopes.filterIsInstance<ModuleScope>().map { "${it.loadPath.fileName} ${it.dependency}" })
    // Each edge is printed as caller -> callee; module nodes print as index.js and other nodes by
    // their non-anonymous names.
    val calls = callflow.callGraph.edges().map { edge ->
      listOf(edge.nodeU(), edge.nodeV()).joinToString(" -> ") { node ->
        if (node.kind == ScopeKind.MODULE) "index.js" else node.names.filterNot { it.isAnonymous() }.joinToString()
      }
    }.toSet()
    // Four calls, and none to unsafeEval, which is never called.
    assertEquals(setOf("index.js -> main", "main -> helper", "main -> merge", "merge -> copy"), calls)
    // merge is found as a node coming from the dependency, so the call graph crosses into
    // node_modules.
    assertTrue(callflow.callGraph.nodes().single { "merge" in it.names.map(Any::toString) }.dependency)
  }

  @Test
  fun resolveAnImportThroughAJsconfigAlias() {
    write("alias/package.json", """{"name": "alias"}""")
    write("alias/jsconfig.json", """{"compilerOptions": {"paths": {"@/*": ["lib/*"]}}}""")
    write("alias/src/index.js", "const { helper } = require('@/util');\nhelper();")
    write("alias/lib/util.js", "exports.helper = function () {};")
    assertEquals(listOf("index.js", "util.js"),
      workspaceOf(dir.resolve("alias/src")).scopes.filterIsInstance<ModuleScope>().map { "${it.loadPath.fileName}" })
  }

  @Test
  fun matchReachableVulnerableSignatures() {
    // A workspace built from the package's single file gives the scopes to generate signatures
    // from.
    val library = workspaceOf(dir.resolve("app/node_modules/vulnlib/lib/index.js"))
    val signatures = context.getBean(SignatureGeneratorFactory::class.java).create(library.scopes).generateAll()
    // A signature is generated for each of the three functions, including copy, which the package
    // does not export.
    assertEquals(setOf(ExportSignature("merge()", "vulnlib/lib/index.js", 1, 0),
      ExportSignature("copy()", "vulnlib/lib/index.js", 2, 0), ExportSignature("unsafeEval()", "vulnlib/lib/index.js", 3, 0)),
      signatures)

    // copy is dropped, so merge and unsafeEval are the vulnerable signatures; every strategy must
    // find only merge, as unsafeEval is unreachable.
    val vulnerable = signatures.filter { it.signature != "copy()" }.map { Signature.create(it.signature) }.toSet()
    val matchers = context.getBean(SignatureMatcherFactory::class.java)
    SignatureMatchStrategy.values().forEach { strategy ->
      val found = matchers.create(strategy).match(vulnerable, app, callflow, SignatureMatchOption.SCOPE_EXACT)
      assertEquals(setOf("merge()"), found.map { "$it" }.toSet(), "$strategy")
    }
  }

  @Test
  fun exportScopeAndCallGraphsAsDot() {
    val scopeGraph = StringWriter().also { context.getBean(ScopeGraphDotExporterFactory::class.java).export(app.scopeGraph, it) }
    val callGraph = StringWriter().also { context.getBean(FunctionCallGraphDotExporterFactory::class.java).export(callflow.callGraph, it) }
    // Each scope graph edge renders with a CONTAINS label, so the label count equals the edge
    // count.
    assertEquals(app.scopeGraph.edgeCount, Regex("<b>CONTAINS</b>").findAll("$scopeGraph").count())
    assertTrue("unsafeEval(...)" in "$scopeGraph" && "$scopeGraph".startsWith("strict digraph G {"))
    // a callsite without a receiver renders as the function alone
    assertTrue("<font face=\"Courier\">helper(...)</font>" in "$scopeGraph" && "lib.merge(...)" in "$scopeGraph")
    // Four CALLS edges, one per call graph edge.
    assertEquals(4, Regex("e\\d+ -> e\\d+ .*<b>CALLS</b>").findAll("$callGraph").count())
    assertTrue("<font face=\"Courier\">merge</font>" in "$callGraph")
  }
}
