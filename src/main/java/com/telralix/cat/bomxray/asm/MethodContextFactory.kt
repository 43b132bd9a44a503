package com.telralix.cat.bomxray.asm

import com.telralix.cat.bomxray.asm.skeleton.TypeFactory
import org.objectweb.asm.Type
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.MethodNode
import org.springframework.stereotype.Component

/**
 * Builder of [MethodContext].
 */
@Component
class MethodContextFactory(private val typeFactory: TypeFactory) {
    /**
     * Create a new [MethodContext].
     *
     * @param className Class binary name, e.g: `java/lang/Object`.
     * @param method Method node.
     */
    fun create(className: String, method: MethodNode): MethodContext =
        MethodContext(
            type = typeFactory.apply(Type.getObjectType(className)),
            method = method,
            parameters = Type.getArgumentTypes(method.desc).map { typeFactory.apply(it) },
            returnType = typeFactory.apply(Type.getReturnType(method.desc))
        )

    /**
     * Create a new [MethodContext].
     *
     * @param klass Class node.
     * @param method Method node.
     */
    fun create(klass: ClassNode, method: MethodNode): MethodContext = create(klass.name, method)
}
