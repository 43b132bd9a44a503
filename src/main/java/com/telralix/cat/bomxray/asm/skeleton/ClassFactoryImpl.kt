/*
 * Turns an ASM ClassNode tree into a SkeletonClass with its fields and methods. create first fills
 * the class-level properties through the injected factories, then builds each field and method
 * with a back-reference to the finished class. The class kind has to be set before methods are
 * built, because method qualifiers are derived from it. Method bodies are not built here; each
 * method gets a Supplier that holds the owner and the MethodNode and calls the body factory on
 * demand.
 */
package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.asm.AccessFlag
import com.telralix.cat.bomxray.skeleton.ClassKind
import com.telralix.cat.bomxray.skeleton.ClassKinds
import com.telralix.cat.bomxray.skeleton.ClassNameFactory
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import com.telralix.cat.bomxray.skeleton.SkeletonField
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import mu.KotlinLogging
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.FieldNode
import org.objectweb.asm.tree.MethodNode
import org.springframework.stereotype.Component
import java.util.function.Supplier

@Component
class ClassFactoryImpl(
    private val classVersionFactory: ClassVersionFactory,
    private val classNameFactory: ClassNameFactory,

    private val genericSignatureFactory: GenericSignatureFactory,

    private val classQualifiersFactory: ClassQualifiersFactory,
    private val fieldQualifiersFactory: FieldQualifiersFactory,

    private val fieldNameFactory: FieldNameFactory,
    private val fieldDescriptorFactory: FieldDescriptorFactory,

    private val methodQualifiersFactory: MethodQualifiersFactory,
    private val methodNameFactory: MethodNameFactory,
    private val methodDescriptorFactory: MethodDescriptorFactory,

    private val methodBodyFactory: MethodBodyFactory
) : ClassFactory {
    private fun create(classNode: ClassNode): SkeletonClass {
        val klass = SkeletonClass()
            .apply {
                this.version = classVersionFactory.apply(classNode.version)
                // Must run before createMethod below, which reads owner.kind to build method
                // qualifiers.
                this.kind = kindOf(classNode)
                this.qualifiers = classQualifiersFactory.apply(classNode.access)
                this.name = classNameFactory.apply(classNode.name)
                this.genericSignature = classNode.signature?.let(genericSignatureFactory::apply)
                // ASM leaves superName null when the class file names no superclass, as for
                // java.lang.Object. That case becomes an empty set rather than null.
                this.supers = classNode.superName?.let { setOf(classNameFactory.apply(it)) } ?: emptySet()
                // A null interfaces list becomes an empty set, and toSet folds repeated names into
                // one entry.
                this.interfaces = classNode.interfaces?.asSequence()
                    ?.map(classNameFactory::apply)
                    ?.toSet() ?: emptySet()
                this.outerClass = classNode.outerClass?.let(classNameFactory::apply)
                this.sourceFilename = classNode.sourceFile
            }
        log.trace { "Class: $klass" }

        // The field set is assigned only when it is non-empty. A class with no fields keeps
        // whatever default SkeletonClass gives that property instead of receiving an empty set.
        classNode.fields.asSequence()
            .map { createField(klass, it) }
            .onEach { field -> log.trace { "Field: $field" } }
            .toSet()
            .let {
                if (it.isNotEmpty()) {
                    klass.fields = it
                }
            }

        // This follows the same rule as fields: methods is assigned only when the class declares
        // at least one method.
        classNode.methods.asSequence()
            .map { createMethod(klass, it) }
            .onEach { method -> log.trace { "Method: $method" } }
            .toSet()
            .let {
                if (it.isNotEmpty()) {
                    klass.methods = it
                }
            }

        return klass
    }

    override fun apply(classNode: ClassNode) = create(classNode)

    private fun createField(owner: SkeletonClass, fieldNode: FieldNode): SkeletonField {
        return SkeletonField().apply {
            this.declaringClass = owner
            this.qualifiers = fieldQualifiersFactory.apply(fieldNode.access)
            this.name = fieldNameFactory.apply(fieldNode.name)
            this.descriptor = fieldDescriptorFactory.apply(fieldNode.desc)
            this.genericSignature = fieldNode.signature?.let(genericSignatureFactory::apply)
        }
    }

    private fun createMethod(owner: SkeletonClass, methodNode: MethodNode): SkeletonMethod {
        return SkeletonMethod().apply {
            this.declaringClass = owner
            // Unlike fields, method qualifiers also depend on the owner's kind, so the same access
            // bits can yield different qualifiers in an interface and in a class.
            this.qualifiers = methodQualifiersFactory.apply(owner.kind, methodNode.access)
            this.name = methodNameFactory.apply(methodNode.name)
            this.descriptor = methodDescriptorFactory.apply(methodNode.desc)
            this.genericSignature = methodNode.signature?.let(genericSignatureFactory::apply)
            // This stays null when the MethodNode lists no exceptions; it is not turned into an
            // empty set the way interfaces are.
            this.exceptions = methodNode.exceptions
                ?.asSequence()
                ?.map(classNameFactory::apply)
                ?.toSet()
            // body is created lazily, only for methods that have code
            this.body = if (hasBody(methodNode)) {
                // Each get() call runs methodBodyFactory again, because the Supplier does not
                // cache its result. The Supplier also keeps the MethodNode reachable for as long
                // as the SkeletonMethod holds it.
                Supplier { methodBodyFactory.apply(owner, methodNode) }
            } else null
        }
    }

    companion object {
        private val log = KotlinLogging.logger {}

        /**
         * The interface check comes first because annotation types also carry the interface flag.
         * For example, access with INTERFACE and ANNOTATION gives ANNOTATION_KIND, and ENUM alone
         * gives ENUM_KIND.
         */
        private fun kindOf(classNode: ClassNode): ClassKind {
            val access = classNode.access
            return when {
                AccessFlag.INTERFACE.`is`(access) -> when {
                    AccessFlag.ANNOTATION.`is`(access) -> ClassKinds.ANNOTATION_KIND
                    else -> ClassKinds.INTERFACE_KIND
                }
                AccessFlag.ENUM.`is`(access) -> ClassKinds.ENUM_KIND
                AccessFlag.RECORD.`is`(access) -> ClassKinds.RECORD_KIND
                else -> ClassKinds.CLASS_KIND
            }
        }

        /**
         * Abstract and native methods have no Code attribute in a class file, so they are the two
         * cases that get no body supplier.
         */
        private fun hasBody(methodNode: MethodNode): Boolean =
            !(AccessFlag.ABSTRACT.`is`(methodNode.access) || AccessFlag.NATIVE.`is`(methodNode.access))
    }
}
