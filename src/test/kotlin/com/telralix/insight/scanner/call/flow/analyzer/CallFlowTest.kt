/*
 * Checks end to end that the call-flow analysis reports only the vulnerable signatures reachable
 * from the entry points. Two jars are compiled at run time. In lib, the package-private Util.clean
 * is reached only through Parser.parse. In app, Main calls Parser.parse through the Step interface
 * that ParseStep implements, so the test relies on that interface call being resolved. The
 * signature of Parser.unused, which nothing calls, must not be reported, and the same checks run
 * for both ways of choosing entry points with a nonexistent jar among the targets.
 */
package com.telralix.insight.scanner.call.flow.analyzer

import com.fasterxml.jackson.databind.ObjectMapper
import com.telralix.clm.dto.model.signature.ComponentWithSignaturesList
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import javax.tools.ToolProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.slf4j.LoggerFactory

class CallFlowTest {
    @TempDir
    lateinit var dir: Path

    /** Compiles the [sources] (file to code) against the [classpath] into the jar [name]. */
    private fun jar(name: String, sources: Map<String, String>, classpath: Path? = null): Path {
        val classes = dir.resolve(name)
        // Every jar's sources go under the shared dir/src while its classes go to dir/<name>, so
        // the class directory of an earlier jar can serve as the classpath of a later one, as
        // dir/lib does for app.
        val files = sources.map { (file, code) ->
            dir.resolve("src/$file").also { Files.createDirectories(it.parent); Files.writeString(it, code) }.toString()
        }
        val options = listOf("-d", "$classes") + (classpath?.let { listOf("-cp", "$it") } ?: emptyList())
        // check throws IllegalStateException when javac returns non-zero, so a compile error in
        // the inline sources fails the test here rather than in the analysis.
        check(ToolProvider.getSystemJavaCompiler().run(null, null, null, *(options + files).toTypedArray()) == 0)
        val jar = dir.resolve("$name.jar")
        // The option -C classes . stores entries relative to the class directory, for example
        // lib/Parser.class, so the package paths inside the jar match the class names.
        check(java.util.spi.ToolProvider.findFirst("jar").get().run(System.out, System.err, "cf", "$jar", "-C", "$classes", ".") == 0)
        return jar
    }

    @Test
    fun `the vulnerable signature reached from the entry points is reported and the one never called is not`() {
        val lib = jar("lib", mapOf(
            "lib/Parser.java" to "package lib; public class Parser { public String parse(String s) { return Util.clean(s); } public void unused() { } }",
            "lib/Util.java" to "package lib; class Util { static String clean(String s) { return s.trim(); } }"))
        val app = jar("app", mapOf(
            "app/Main.java" to "package app; public class Main { public static void main(String[] args) { Step step = new ParseStep(); System.out.println(step.apply(args[0])); } }",
            "app/Step.java" to "package app; interface Step { String apply(String s); }",
            "app/ParseStep.java" to "package app; class ParseStep implements Step { public String apply(String s) { return new lib.Parser().parse(s); } }"),
            dir.resolve("lib"))
        val signatures = ObjectMapper().readValue(SIGNATURES, ComponentWithSignaturesList::class.java)

        // entry points: the methods of the namespace "app", or else main
        for (namespaces in listOf(listOf("app"), emptyList())) {
            val config = CallFlowAnalysisConfig(listOf("$app", "$lib", "${dir.resolve("missing.jar")}"), namespaces, Properties())
            val analysis = CallFlowGraphExtractor.newInstance(LoggerFactory.getLogger(javaClass), config)
                .buildCallFlowGraph()
                .buildVulnerabilitySignatureAnalysis(signatures)

            assertEquals(listOf("reached"), analysis.signatures.map { it.anchor }, "$namespaces")
            assertEquals("lib/Util.clean(Ljava/lang/String;)Ljava/lang/String;", analysis.signatures[0].traces.single().functionDescriptor)
            assertEquals("Bom-Xray", analysis.analyzer.name)
            // the missing target is left out
            assertEquals(2, analysis.metricsDTO.numberOfContainers)
            // Parser, Util, Main, Step and ParseStep give 5 classes from the two jars that exist.
            assertEquals(5, analysis.metricsDTO.numberOfClassFiles)
            assertEquals(Files.size(app) + Files.size(lib), analysis.metricsDTO.bytesOfContainers)
        }
    }

    companion object {
        /**
         * Descriptors take the JVM form of internal class name, method name, then the parameter
         * and return type descriptor, the same form as the traces[0].functionDescriptor asserted
         * above.
         */
        const val SIGNATURES = """{"components": [{"packageUrl": "pkg:maven/org.example/lib@1.0", "signatures": [
            {"anchor": "reached", "functionSignature": {"functionDescriptor": "lib/Util.clean(Ljava/lang/String;)Ljava/lang/String;"}},
            {"anchor": "unreached", "functionSignature": {"functionDescriptor": "lib/Parser.unused()V"}}]}]}"""
    }
}
