/*
 * Builds class types from JVM internal names such as java/lang/String, producing a dotted name and
 * an L...; descriptor. The companion also derives descriptors from reflected classes, handling
 * arrays through JavaArrayType's prefix and primitives through the primitive singletons. It parses
 * descriptors back into internal names and package names, and its of factories are the public way
 * to create instances.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.ClassType
import com.telralix.cat.bomxray.skeleton.type.ReferenceType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport
import kotlin.reflect.KClass

/**
 * Java class type.
 */
@Node(labels = ["Type"])
open class JavaClassType protected constructor(
    name: String, descriptor: String
) : TypeSupport(name, descriptor), JavaType, ClassType, ReferenceType {

    /**
     * For example, java/lang/String becomes the name java.lang.String and the descriptor
     * Ljava/lang/String;.
     */
    protected constructor(
        internalName: String
    ) : this(nameOf(internalName), descriptorOf(internalName))

    companion object {
        const val NAME_SEPARATOR = "."
        const val DESCRIPTOR_SEPARATOR = "/"
        const val DESCRIPTOR_PREFIX = "L"
        const val DESCRIPTOR_SUFFIX = ";"

        internal fun nameOf(
            internalName: String
        ) = internalName.replace(
            DESCRIPTOR_SEPARATOR, NAME_SEPARATOR
        )

        internal fun descriptorOf(
            internalName: String
        ) = "$DESCRIPTOR_PREFIX$internalName$DESCRIPTOR_SUFFIX"

        // Writes one [ per array dimension, then the innermost component's descriptor. So
        // String[][].class gives [[Ljava/lang/String; and int[].class gives [I.
        internal fun descriptorOf(klass: Class<*>): String {
            val buff = StringBuilder()

            if (klass.isArray) {
                buff.append(
                    JavaArrayType.DESCRIPTOR_PREFIX.repeat(
                        JavaArrayType.dimensionsOf(klass))
                )
            }

            // The element part is that of the innermost component class, e.g. int for int[][].
            val element = generateSequence(klass) { it.componentType }.last()
            // Primitive components take the descriptor of the matching singleton instead of an
            // L...; form.
            if (element.isPrimitive) {
                buff.append(
                    when (element) {
                        Void.TYPE -> JavaVoidType.descriptor
                        Boolean::class.javaPrimitiveType -> JavaBooleanType.descriptor
                        Byte::class.javaPrimitiveType -> JavaByteType.descriptor
                        Char::class.javaPrimitiveType -> JavaCharType.descriptor
                        Short::class.javaPrimitiveType -> JavaShortType.descriptor
                        Int::class.javaPrimitiveType -> JavaIntType.descriptor
                        Long::class.javaPrimitiveType -> JavaLongType.descriptor
                        Float::class.javaPrimitiveType -> JavaFloatType.descriptor
                        Double::class.javaPrimitiveType -> JavaDoubleType.descriptor
                        else -> error("Unsupported primitive type: $klass")
                    }
                )
            } else {
                // Dots become slashes throughout, as internal names expect.
                buff.append(
                    "${JavaClassType.DESCRIPTOR_PREFIX}${element.name}${JavaClassType.DESCRIPTOR_SUFFIX}"
                        .replace(JavaClassType.NAME_SEPARATOR, JavaClassType.DESCRIPTOR_SEPARATOR)
                )
            }

            return buff.toString()
        }

        // Returns the text between the first L and the trailing semicolon, so [Ljava/util/List;
        // gives java/util/List. Input not ending in ; throws IllegalArgumentException. Null comes
        // back only when no L is present.
        fun internalNameOfOrNull(descriptor: String): String? {
            val i = descriptor.indexOf(DESCRIPTOR_PREFIX)

            require(descriptor.endsWith(DESCRIPTOR_SUFFIX)) {
                "Invalid descriptor: $descriptor"
            }

            return when {
                i != -1 -> descriptor.substring(
                    i + 1, descriptor.length - 1
                )
                else -> null
            }
        }

        // Throws NullPointerException in the cases where the nullable variant returns null.
        fun internalNameOf(descriptor: String): String =
            internalNameOfOrNull(descriptor)!!

        // Gives the package part of the internal name in dotted form, so Ljava/lang/String; gives
        // java.lang. A name without any slash gives null.
        fun namespaceOfOrNull(descriptor: String): String? {
            return internalNameOfOrNull(descriptor)?.let { s ->
                val i = s.lastIndexOf(DESCRIPTOR_SEPARATOR)

                when {
                    i != -1 -> s.substring(0, i)
                        .replace(DESCRIPTOR_SEPARATOR, NAME_SEPARATOR)
                    else -> null
                }
            }
        }

        // Creates a new instance on every call; nothing here caches instances.
        fun of(internalName: String) = JavaClassType(internalName)

        // Goes through the reflected descriptor. For example, String::class.java gives
        // Ljava/lang/String; and then java/lang/String.
        fun of(klass: Class<*>) = of(internalNameOf(descriptorOf(klass)))

        fun of(klass: KClass<*>) = of(klass.java)
    }
}
