/*
 * Converts one method's instruction graph into a Bones graph by assembling per-method helpers and
 * running them as a single graph transform. Each create call asks the providers for a label
 * manager, constant manager and expression factory, builds its own variable manager and statement
 * factory, and passes them all to InstructionBoneGraphTransform. The label and variable managers
 * are initialised from the method context before the transform runs, so lookups during the
 * transform can resolve. The ClassNode and SkeletonClass overloads only reduce their class to an
 * internal name and delegate.
 */
package com.telralix.cat.bomxray.asm.bone

import com.telralix.cat.bomxray.asm.DiagnosticHelper
import com.telralix.cat.bomxray.asm.MethodContextFactory
import com.telralix.cat.bomxray.asm.instruction.Instructions
import com.telralix.cat.bomxray.asm.skeleton.MemberHandleFactory
import com.telralix.cat.bomxray.asm.skeleton.MethodDescriptorFactory
import com.telralix.cat.bomxray.asm.skeleton.MethodNameFactory
import com.telralix.cat.bomxray.asm.skeleton.TypeFactory
import com.telralix.cat.bomxray.bone.Bones
import com.telralix.cat.bomxray.bone.graph.BoneGraphBuilder
import com.telralix.cat.bomxray.bone.variable.naming.HungarianVariableNameStrategy
import com.telralix.cat.bomxray.graph.transform.transform
import com.telralix.cat.bomxray.skeleton.ClassNameFactory
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResolver
import jakarta.inject.Provider
import mu.KLogger
import mu.KotlinLogging
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.MethodNode
import org.springframework.stereotype.Component

@Component
class BoneGraphFactory(
    private val typeFactory: TypeFactory,
    private val typeCompatibilityResolver: TypeCompatibilityResolver,
    private val classNameFactory: ClassNameFactory,
    private val methodNameFactory: MethodNameFactory,
    private val methodDescriptorFactory: MethodDescriptorFactory,
    private val memberHandleFactory: MemberHandleFactory,
    private val methodContextFactory: MethodContextFactory,
    private val labelManagerProvider: Provider<BoneLabelManager>,
    private val constantManagerProvider: Provider<BoneConstantManager>,
    private val expressionFactoryProvider: Provider<BoneExpressionFactory>
) {
    /**
     * Invoked once per create call, so each graph gets the builder this lambda returns;
     * reassigning it affects only later calls.
     */
    var graphBuilderFactory: () -> BoneGraphBuilder = { BoneGraphBuilder() }

    /**
     * Copied onto each new variable manager in create, so replacing it changes naming only for
     * methods converted afterwards.
     */
    var variableNameStrategy: HungarianVariableNameStrategy = HungarianVariableNameStrategy.Builder().apply {
        includePrefix = false
    }.build()

    fun create(className: String, method: MethodNode, instructions: Instructions): Bones {
        // The provider must hand out an uninitialised manager, because init throws
        // IllegalStateException when called a second time on the same instance.
        val labelManager = labelManagerProvider.get()
        val diagnosticHelper = DiagnosticHelper(labelManager)

        log.debug { "Create: $className ${diagnosticHelper.describe(method)}" }

        // Shares the diagnostic helper, and through it the label manager, with the logging above.
        val variableManager = BoneVariableManager(diagnosticHelper).apply {
            variableNameStrategy = this@BoneGraphFactory.variableNameStrategy
        }
        val constantManager = constantManagerProvider.get()
        val expressionFactory = expressionFactoryProvider.get()
        val statementFactory = BoneStatementFactory(labelManager, expressionFactory)

        // Both managers are initialised from the same context before the transform, which depends
        // on their mappings.
        val methodContext = methodContextFactory.create(className, method)
        labelManager.init(methodContext)
        variableManager.init(methodContext)

        val graphBuilder = graphBuilderFactory()

        // Uses the same expression factory instance as the statement factory and the transform
        // below.
        val invokeDynamicHandler = InvokeDynamicHandler(
            typeFactory,
            classNameFactory,
            expressionFactory,
            methodNameFactory,
            methodDescriptorFactory,
            memberHandleFactory)

        // The transform visits the instruction graph and feeds its output into graphBuilder; Bones
        // wraps the transformed graph.
        val graph = instructions.graph.transform(
            InstructionBoneGraphTransform(
                diagnosticHelper, typeFactory, typeCompatibilityResolver,
                variableManager, constantManager, memberHandleFactory, expressionFactory,
                statementFactory, invokeDynamicHandler,
                graphBuilder))

        return Bones(graph)
    }

    fun create(klass: ClassNode, method: MethodNode, instructions: Instructions): Bones {
        return create(klass.name, method, instructions)
    }

    fun create(klass: SkeletonClass, method: MethodNode, instructions: Instructions): Bones {
        // SkeletonClass names are passed in internal form, matching what ClassNode.name holds.
        return create(klass.name.internalName, method, instructions)
    }

    companion object {
        private val log: KLogger = KotlinLogging.logger {}
    }
}
