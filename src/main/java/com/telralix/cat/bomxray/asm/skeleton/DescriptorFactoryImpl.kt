/*
 * Parses field and method descriptors with ASM's Type and turns each ASM type into a model type
 * through the shared TypeFactory.
 */
package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.FieldDescriptor
import com.telralix.cat.bomxray.skeleton.MethodDescriptor
import org.objectweb.asm.Type
import org.springframework.stereotype.Component

@Component
class FieldDescriptorFactoryImpl(private val typeFactory: TypeFactory) : FieldDescriptorFactory {
    override fun apply(descriptor: String) = FieldDescriptor(typeFactory.apply(Type.getType(descriptor)))
}

@Component
class MethodDescriptorFactoryImpl(private val typeFactory: TypeFactory) : MethodDescriptorFactory {
    /**
     * For example, "(I[Ljava/lang/String;)V" gives the parameters [int, String[]] and the return
     * type void.
     */
    override fun apply(descriptor: String) = MethodDescriptor(
        parameters = Type.getArgumentTypes(descriptor).map { typeFactory.apply(it) },
        returns = typeFactory.apply(Type.getReturnType(descriptor)),
    )
}
