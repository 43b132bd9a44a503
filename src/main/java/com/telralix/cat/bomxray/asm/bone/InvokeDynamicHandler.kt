/*
 * Turns an ASM invokedynamic instruction into a BoneValue that models it as a static call to an
 * "invoke" method on a synthetic nested "Invoker_" class. handle reads the call-site name and
 * descriptor and the bootstrap handle, and converts the bootstrap arguments. It bundles them with
 * the stack operands into an InvokeDynamicRequest, and isLambda then picks one of two paths.
 * LambdaMetafactory call sites go to resolveLambda; every other call site goes to resolveFallback.
 * Both paths tag the expression with DYNAMIC and store one attribute, a LambdaAttribute or a
 * BootstrapAttribute, so later stages can tell them apart.
 */
package com.telralix.cat.bomxray.asm.bone

import com.google.common.hash.Hashing
import com.telralix.cat.bomxray.asm.instruction.FrameValue
import com.telralix.cat.bomxray.asm.instruction.NaryOperationFrameValue
import com.telralix.cat.bomxray.asm.skeleton.MemberHandleFactory
import com.telralix.cat.bomxray.asm.skeleton.MethodDescriptorFactory
import com.telralix.cat.bomxray.asm.skeleton.MethodNameFactory
import com.telralix.cat.bomxray.asm.skeleton.TypeFactory
import com.telralix.cat.bomxray.bone.graph.DataTags
import com.telralix.cat.bomxray.bone.value.BoneValue
import com.telralix.cat.bomxray.graph.schema.EntityAttribute
import com.telralix.cat.bomxray.graph.tag.Tag
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.ClassName
import com.telralix.cat.bomxray.skeleton.ClassNameFactory
import com.telralix.cat.bomxray.skeleton.InvokeKinds
import com.telralix.cat.bomxray.skeleton.MethodDescriptor
import com.telralix.cat.bomxray.skeleton.MethodHandle
import com.telralix.cat.bomxray.skeleton.MethodName
import com.telralix.cat.bomxray.skeleton.MethodSignature
import com.telralix.cat.bomxray.skeleton.Qualifiers
import com.telralix.cat.bomxray.skeleton.type.MethodType
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.of

import java.lang.invoke.LambdaMetafactory
import java.nio.charset.StandardCharsets

import mu.KotlinLogging

import org.objectweb.asm.Handle
import org.objectweb.asm.Opcodes
import org.objectweb.asm.Type as AsmType
import org.objectweb.asm.tree.InvokeDynamicInsnNode
import org.springframework.beans.factory.config.ConfigurableBeanFactory
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component

@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
class InvokeDynamicHandler(
    private val typeFactory: TypeFactory,
    private val classNameFactory: ClassNameFactory,
    private val expressionFactory: BoneExpressionFactory,
    private val methodNameFactory: MethodNameFactory,
    private val methodDescriptorFactory: MethodDescriptorFactory,
    private val memberHandleFactory: MemberHandleFactory
) {
    fun handle(operation: NaryOperationFrameValue): BoneValue? {
        // The cast on the next line depends on this check, and any other opcode fails here with
        // IllegalArgumentException.
        require(operation.instruction.opcode == Opcodes.INVOKEDYNAMIC)

        val instruction = operation.instruction as InvokeDynamicInsnNode

        val name = methodNameFactory.apply(instruction.name)
        val descriptor = methodDescriptorFactory.apply(instruction.desc)
        // The cast requires the factory to return a MethodHandle for a bootstrap handle; a
        // different member handle kind throws ClassCastException.
        val handle = memberHandleFactory.apply(instruction.bsm) as MethodHandle
        // ASM Type and Handle arguments become model types so the `is MethodType` and `is
        // MethodHandle` checks in isLambda can match them.
        val arguments = instruction.bsmArgs.map { convertBootstrapMethodHandleArguments(it) }

        val request =
            InvokeDynamicRequest(
                operation = operation,
                name = name,
                descriptor = descriptor,
                bootstrap = handle,
                arguments = arguments,
                values = FrameValue.get(operation.values)
            )

        return if (request.isLambda) {
            request.resolveLambda()
        } else {
            request.resolveFallback()
        }
    }

    private fun convertBootstrapMethodHandleArguments(source: Any): Any {
        // Primitives and strings keep their value; any other ASM constant kind is returned
        // unchanged and only logged, so it never satisfies the lambda checks.
        return when (source) {
            is AsmType -> typeFactory.apply(source)
            is Handle -> memberHandleFactory.apply(source)
            is Int, is Float, is Long, is Double, is String -> source
            else -> {
                log.warn { "Unhandled bootstrap argument conversion: $source" }
                source
            }
        }
    }

    /**
     * A call site counts as a lambda only when its bootstrap is LambdaMetafactory.metafactory or
     * altMetafactory and the first three static arguments have the expected shapes.
     */
    private val InvokeDynamicRequest.isLambda: Boolean
        get() {
            if (bootstrap.owner != LAMBDA_METAFACTORY_CLASS_NAME) {
                return false
            }

            if (bootstrap.name !in LAMBDA_METAFACTORY_METHOD_NAMES) {
                return false
            }

            // NOTE: Required metafactory method arguments.
            //       If these are not present, then the metafactory method will fail at run-time.
            if (arguments.size < 3) {
                return false
            }

            // For LambdaMetafactory these positions are the interface method type, the
            // implementation method handle and the instantiated method type.
            return arguments[0] is MethodType &&
                arguments[1] is MethodHandle &&
                arguments[2] is MethodType
        }

    /**
     * intf is the type the invokedynamic returns, which is the functional interface instance, and
     * target is the implementation method that backs it.
     */
    data class LambdaAttribute(
        val intf: Type,
        val target: MethodHandle
    ) : EntityAttribute {
        companion object {
            const val ATTRIBUTE_KEY = "lambda"
        }
    }

    /**
     * A lambda is modelled as a call into a new synthetic class.
     */
    private fun InvokeDynamicRequest.resolveLambda(): BoneValue {
        // This cast holds because isLambda has already checked that argument 1 is a MethodHandle.
        val implementation = arguments[1] as MethodHandle
        val implementationSignature = createLambdaBootstrapMethodSignature(implementation)

        // The call gets no arguments, so captured stack values are left out on this path, unlike
        // resolveFallback.
        return expressionFactory(
            InvokeKinds.STATIC_KIND,
            owner = implementationSignature.owner,
            name = implementationSignature.name,
            descriptor = implementationSignature.descriptor,
            arguments = listOf()
        ).apply {
            tag(DYNAMIC)
            // The qualified this selects the request's invokedynamic descriptor rather than the
            // new expression's own descriptor.
            attributes[LambdaAttribute.ATTRIBUTE_KEY] =
                LambdaAttribute(this@resolveLambda.descriptor.returns, implementation)
        }
    }

    /**
     * Virtual method representing the invokedynamic for the dynamic method handle.
     */
    private fun createLambdaBootstrapMethodSignature(implementation: MethodHandle): MethodSignature {
        // Non-word characters become underscores, so an implementation named lambda$main$0 gives
        // the suffix lambda_main_0 and the owner Foo$Invoker_lambda_main_0.
        val suffix = implementation
            .name
            .name
            .replace(NON_WORD_CHARACTERS, "_")

        val owner = nestedClassName(implementation.owner, "$INVOKER_NESTED_CLASS_NAME_PREFIX$suffix")

        val name = INVOKER_INVOKE_METHOD_NAME
        // The synthetic invoke takes no parameters and returns the synthetic class's own type.
        val descriptor = MethodDescriptor(
            parameters = listOf(),
            returns = typeFactory.apply(AsmType.getType(owner.descriptor)),
        )

        // The parameters list is empty here, so only the signature and its return type receive the
        // PREFIX tag.
        return MethodSignature(owner, name, descriptor, Qualifiers.of("static", "synthetic"))
            .apply {
                tag(DataTags.PREFIX)
                returns.tag(DataTags.PREFIX)
                parameters.forEach { it.tag(DataTags.PREFIX) }
            }
    }

    /**
     * Holds the bootstrap method handle's signature so later stages can still see which bootstrap
     * produced a non-lambda call site.
     */
    data class BootstrapAttribute(val signature: MethodSignature) : EntityAttribute {
        companion object {
            const val ATTRIBUTE_KEY = "bootstrap"
        }
    }

    private fun InvokeDynamicRequest.resolveFallback(): BoneValue {
        val signature = createFallbackBootstrapMethodSignature()

        // Unlike the lambda path, the stack operands are passed as arguments and the call keeps
        // the invokedynamic's own descriptor.
        return expressionFactory(
            InvokeKinds.STATIC_KIND,
            owner = signature.owner,
            name = signature.name,
            descriptor = signature.descriptor,
            arguments = values
        ).apply {
            tag(DYNAMIC)
            attributes[BootstrapAttribute.ATTRIBUTE_KEY] = BootstrapAttribute(this@resolveFallback.bootstrap.toSignature())
        }
    }

    /**
     * Virtual method representing the invokedynamic for the bootstrap method handle.
     */
    private fun InvokeDynamicRequest.createFallbackBootstrapMethodSignature(): MethodSignature {
        val bootstrapDescriptor = bootstrap.descriptor

        // NOTE: Name is virtual, so we just need it to be unique per method type.
        // Use the descriptor of the bootstrap method handle, and incorporate into the method name so it is
        // unique enough.
        // The method descriptor is hashed using SHA-1.

        val hasher =
            Hashing
                .sha1()
                .newHasher()
                .apply {
                    // Only the bootstrap descriptor's parameter and return descriptors are hashed,
                    // so call sites with the same name whose bootstraps share a descriptor map to
                    // one class name.
                    bootstrapDescriptor
                        .parameters
                        .forEach { putString(it.descriptor, StandardCharsets.UTF_8) }
                    putString(bootstrapDescriptor.returns.descriptor, StandardCharsets.UTF_8)
                }

        // The hash prints as hex, and only its first 8 characters are added to the class name.
        val signature = hasher.hash().toString()

        // For a call site named foo under owner Bar, the owner becomes Bar$Invoker_foo_ followed
        // by those 8 hex characters.
        return MethodSignature(
            owner = nestedClassName(bootstrap.owner, "$INVOKER_NESTED_CLASS_NAME_PREFIX${name.name}_${signature.substring(0, 8)}"),
            name = INVOKER_INVOKE_METHOD_NAME,
            descriptor = descriptor,
            qualifiers = Qualifiers.of("static", "synthetic")
        ).apply {
            tag(DataTags.PREFIX)
            returns.tag(DataTags.PREFIX)
            parameters.forEach { it.tag(DataTags.PREFIX) }
        }
    }

    /**
     * Joins the parent's internal name and the nested name with '$', the JVM convention for nested
     * classes.
     */
    private fun nestedClassName(parent: ClassName, name: String): ClassName =
        classNameFactory.apply("${parent.internalName}\$$name")

    companion object {
        // Public, so consumers can tell invokedynamic-derived expressions from the other
        // expressions.
        val DYNAMIC = Tag("dynamic")

        private val log = KotlinLogging.logger {}

        private val LAMBDA_METAFACTORY_CLASS_NAME = ClassName.of(LambdaMetafactory::class)

        private val LAMBDA_METAFACTORY_METHOD_NAME = MethodName("metafactory")
        private val LAMBDA_METAFACTORY_ALT_METHOD_NAME = MethodName("altMetafactory")
        private val LAMBDA_METAFACTORY_METHOD_NAMES = setOf(LAMBDA_METAFACTORY_METHOD_NAME, LAMBDA_METAFACTORY_ALT_METHOD_NAME)

        private val INVOKER_NESTED_CLASS_NAME_PREFIX = "Invoker_"
        private val INVOKER_INVOKE_METHOD_NAME = MethodName("invoke")

        // \W matches any character that is not a letter, a digit or an underscore.
        private val NON_WORD_CHARACTERS = """\W""".toRegex()
    }
}
