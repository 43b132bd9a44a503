/*
 * Normalises the three textual forms of a class name through ASM's Type and builds a ClassName
 * whose descriptor and namespace come from the TypeFactory.
 */
package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.ClassName
import com.telralix.cat.bomxray.skeleton.ClassNameFactory
import com.telralix.cat.bomxray.skeleton.type.ClassType
import com.telralix.cat.bomxray.skeleton.type.java.JavaClassType
import org.springframework.stereotype.Component

/**
 * Reads an internal ("a/b/C$D"), dotted ("a.b.C$D") or descriptor ("La/b/C$D;") name into the ClassName that
 * `ClassName.of(Class)` gives for the class. An array name ("[I", "[Ljava/lang/String;") keeps its descriptor as
 * internal name.
 */
@Component
class ClassNameFactoryImpl(private val typeFactory: TypeFactory) : ClassNameFactory {
    override fun apply(name: String): ClassName {
        // Descriptors never hold dots, so dots are package separators of a dotted name.
        val text = name.replace('.', '/')
        // Only non-array names ending in ';' are read as descriptors. "[Ljava/lang/String;" goes
        // to getObjectType, which for a leading '[' yields an array type whose internal name is
        // that descriptor.
        val asmType = when {
            text.endsWith(";") && !text.startsWith("[") -> org.objectweb.asm.Type.getType(text)
            else -> org.objectweb.asm.Type.getObjectType(text)
        }
        // namespace is set only when this gives a ClassType; otherwise it is null.
        val type = typeFactory.apply(asmType)

        // "La/b/C$D;" gives internalName a/b/C$D and name a.b.C$D, keeping the '$'.
        return ClassName(
            name = asmType.internalName.replace('/', '.'),
            internalName = asmType.internalName,
            descriptor = type.descriptor,
            namespace = if (type is ClassType) JavaClassType.namespaceOfOrNull(type.descriptor) else null,
        )
    }

    /**
     * The descriptor goes back through apply, so both entry points produce the same ClassName.
     */
    override fun create(type: ClassType): ClassName = apply(type.descriptor)
}
