/*
 * Turns one ASM method into an Instructions graph. Each create call wires fresh per-method helpers
 * into an InstructionAnalyzer, runs it, and then builds the graph its interpreter filled. The
 * overloads only reduce a class to its name.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.google.common.base.Stopwatch
import com.telralix.cat.bomxray.asm.DiagnosticHelper
import com.telralix.cat.bomxray.asm.MethodContextFactory
import com.telralix.cat.bomxray.asm.bone.BoneLabelManager
import com.telralix.cat.bomxray.asm.skeleton.TypeFactory
import com.telralix.cat.bomxray.common.log.Level
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import mu.KotlinLogging
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.MethodNode
import org.springframework.stereotype.Component

@Component
class InstructionsFactory(
    private val typeFactory: TypeFactory,
    private val methodContextFactory: MethodContextFactory,
) {

    /**
     * Read on each create call and handed to the LoggingInterpreter, so a change affects only
     * later calls.
     */
    var level = Level.TRACE
    /**
     * Called once per create, so each method gets its own builder; it can be swapped for another
     * builder supplier.
     */
    var graphBuilderFactory = { InstructionGraphBuilder() }

    fun create(className: String, method: MethodNode): Instructions {
        val watch = Stopwatch.createStarted()
        // One label manager per call, shared by the diagnostic helper, interpreter and analyzer so
        // they all see the same labels.
        val labelManager = BoneLabelManager()
        val diagnosticHelper = DiagnosticHelper(labelManager)
        log.debug { "Create: ${className} ${diagnosticHelper.describe(method)}" }
        val graphBuilder = graphBuilderFactory()
        val interpreter = InstructionInterpreter(
            typeFactory = typeFactory,
            graphBuilder = graphBuilder,
            labelManager = labelManager,
        )
        val analyzer = InstructionAnalyzer(
            diagnosticHelper = diagnosticHelper,
            methodContextFactory = methodContextFactory,
            typeFactory = typeFactory,
            labelManager = labelManager,
            interpreter = LoggingInterpreter(
                diagnosticHelper = diagnosticHelper,
                delegate = interpreter,
                level = level,
            ),
            graphBuilder = graphBuilder,
        )
        log.debug { "Analyzing: $className" }
        analyzer.analyze(className, method)
        // Must follow analyze, because the interpreter and analyzer share this builder and fill it
        // during the walk.
        val graph = graphBuilder.build()
        val result = Instructions(
            graph = graph,
        )
        return result.also {
            log.debug { "Created; $watch" }
        }
    }

    fun create(klass: ClassNode, method: MethodNode) =
        create(klass.name, method)

    fun create(klass: SkeletonClass, method: MethodNode) =
        create(klass.name.internalName, method)

    companion object {
        private val log = KotlinLogging.logger { }
    }
}
