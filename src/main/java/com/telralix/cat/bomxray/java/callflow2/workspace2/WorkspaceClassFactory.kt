/*
 * Converts a SkeletonClass into a WorkspaceClass, turning class names, types, method signatures
 * and calls into atom-based workspace names through the injected AtomManager. create walks each
 * method, reports every type it instantiates through the callback, then converts its signature and
 * invoked methods; supertypes and interfaces are converted last. Spring prototype scope gives each
 * request for the bean a new factory.
 */
package com.telralix.cat.bomxray.java.callflow2.workspace2

import com.telralix.cat.bomxray.common.text.AtomManager
import com.telralix.cat.bomxray.java.skeleton.JavaMethod
import com.telralix.cat.bomxray.java.type.JavaArrayType
import com.telralix.cat.bomxray.java.type.JavaClassType
import com.telralix.cat.bomxray.java.type.JavaType
import com.telralix.cat.bomxray.skeleton.ClassName
import com.telralix.cat.bomxray.skeleton.MethodDescriptor
import com.telralix.cat.bomxray.skeleton.MethodInvoke
import com.telralix.cat.bomxray.skeleton.MethodName
import com.telralix.cat.bomxray.skeleton.MethodSignature
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import mu.KotlinLogging
import org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component
import javax.inject.Inject

@Component
@Scope(SCOPE_PROTOTYPE)
class WorkspaceClassFactory(@Inject private val atoms: AtomManager) {

    fun create(
        klass: SkeletonClass,
        instantiatedClasses: ((WorkspaceClassName) -> Unit)
    ): WorkspaceClass {
        val className = klass.name.getConverted()

        val methods = mutableListOf<WorkspaceMethod>()
        for (method in klass.methods) {
            // Fails with ClassCastException for any method that is not a JavaMethod.
            method as JavaMethod

            // report every type instantiated by this method
            method.instantiatedTypes.forEach {
                // Called once per instantiated type per method, so a type created in several
                // methods is reported several times.
                instantiatedClasses.invoke((it as JavaType).getConverted())
            }

            val signature = method.signature.getConverted()
            val invokes = method.invokedMethods.map { it.getConverted() }

            methods += WorkspaceMethod(
                signature = signature,
                qualifiers = method.qualifiers,
                invokes = invokes
            )
        }

        // Order of supers and interfaces is kept as given by the skeleton.
        val extends = klass.supers.map { it.getConverted() }
        val implements = klass.interfaces.map { it.getConverted() }

        return WorkspaceClass(
            kind = klass.kind,
            name = className,
            qualifiers = klass.qualifiers,
            extends = extends,
            implements = implements,
            methods = methods
        )
    }

    private fun ClassName.getConverted() = WorkspaceClassName(atoms.atomize(this))

    /**
     * Class types are tokenized from their internal name and array types from their descriptor;
     * any other JavaType throws IllegalStateException.
     */
    private fun JavaType.getConverted() = when(this) {
        is JavaClassType -> WorkspaceClassName(atoms.listOf(JavaTypeNameTokenizer.tokenizeClassInternalName(internalName)))
        is JavaArrayType -> WorkspaceClassName(atoms.listOf(JavaTypeNameTokenizer.tokenizeTypeDescriptor(descriptor)))
        else -> throw IllegalStateException("unsupported type: $this")
    }

    /**
     * A method name becomes one atom, unlike class names, which become token lists.
     */
    private fun MethodName.getConverted() = WorkspaceMethodName(atoms[name])

    private fun MethodDescriptor.getConverted() = WorkspaceMethodDescriptor(
        parameters = parameters.flatMap { atoms.atomize(it as JavaType) },
        returns = atoms.atomize(returns as JavaType)
    )

    private fun MethodSignature.getConverted() = WorkspaceMethodSignature(
        owner = owner.getConverted(), name = name.getConverted(), descriptor = descriptor.getConverted()
    )

    private fun MethodInvoke.getConverted() = WorkspaceMethodCall(
        kind = kind, signature = signature.getConverted()
    )

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
