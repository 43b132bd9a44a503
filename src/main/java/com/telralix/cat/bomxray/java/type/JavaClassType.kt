/*
 * Models a Java class or interface type, keyed by its JVM internal name such as java/lang/String.
 * From that name it derives a dotted display name and an L...; descriptor. The companion converts
 * between internal names, descriptors and dotted names, and builds descriptors straight from
 * reflection Class objects. Instances are created only through the companion's of methods, which
 * route through the protected internal-name constructor.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.ClassType
import com.telralix.cat.bomxray.skeleton.type.ReferenceType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport
import kotlin.reflect.KClass

@Node(labels = ["Type"])
open class JavaClassType protected constructor(
        name: String,
        override val descriptor: String
) : TypeSupport(name), JavaType, ClassType, ReferenceType {

    /**
     * Recomputed from the descriptor on each access, so it stays consistent with the stored
     * descriptor.
     */
    val internalName: String
        get() = internalNameOf(descriptor)

    companion object {
        const val NAME_SEPARATOR = "."
        const val DESCRIPTOR_SEPARATOR = "/"
        const val DESCRIPTOR_PREFIX = "L"
        const val DESCRIPTOR_SUFFIX = ";"

        // Turns java/lang/String into java.lang.String.
        internal fun nameOf(internalName: String): String {
            return internalName.replace(DESCRIPTOR_SEPARATOR, NAME_SEPARATOR)
        }

        // Turns java/lang/String into Ljava/lang/String;.
        internal fun descriptorOf(internalName: String): String {
            return DESCRIPTOR_PREFIX + internalName + DESCRIPTOR_SUFFIX
        }

        // Builds a JVM descriptor from a reflection class. One [ is written per array level,
        // followed by the descriptor of the innermost element; Object[][] gives
        // [[Ljava/lang/Object;.
        internal fun descriptorOf(klass: Class<*>): String {
            val buff = StringBuilder()
            if (klass.isArray) {
                buff.append(JavaArrayType.DESCRIPTOR_PREFIX.repeat(JavaArrayType.dimensionsOf(klass)))
            }
            // The element part is that of the innermost component class, e.g. int for int[][].
            val element = generateSequence(klass) { it.componentType }.last()
            // Primitive elements map to the descriptor constants of the matching Java primitive
            // type objects, including void.
            if (element.isPrimitive) {
                val descriptor = when (element) {
                    Void.TYPE -> JavaVoidType.descriptor
                    java.lang.Boolean.TYPE -> JavaBooleanType.descriptor
                    java.lang.Byte.TYPE -> JavaByteType.descriptor
                    Character.TYPE -> JavaCharType.descriptor
                    java.lang.Short.TYPE -> JavaShortType.descriptor
                    Integer.TYPE -> JavaIntType.descriptor
                    java.lang.Long.TYPE -> JavaLongType.descriptor
                    java.lang.Float.TYPE -> JavaFloatType.descriptor
                    java.lang.Double.TYPE -> JavaDoubleType.descriptor
                    else -> throw IllegalStateException("Unsupported primitive type: $klass")
                }
                buff.append(descriptor)
            } else {
                buff.append(DESCRIPTOR_PREFIX)
                // Class.getName dots become slashes; any $ in a nested class name is left
                // unchanged.
                buff.append(element.name.replace(".", DESCRIPTOR_SEPARATOR))
                buff.append(DESCRIPTOR_SUFFIX)
            }
            return buff.toString()
        }

        // Returns the text between the first L and the trailing semicolon, so Ljava/lang/String;
        // gives java/lang/String. A descriptor without a trailing semicolon throws from the
        // require rather than returning null. Null comes back only when the text ends with a
        // semicolon but contains no L.
        fun internalNameOfOrNull(descriptor: String): String? {
            val i = descriptor.indexOf(DESCRIPTOR_PREFIX)
            require(descriptor.endsWith(DESCRIPTOR_SUFFIX))
            return if (i != -1) {
                descriptor.substring(i + 1, descriptor.length - 1)
            } else null
        }

        fun internalNameOf(descriptor: String): String {
            // Same as the OrNull form, except that the null case also throws.
            return checkNotNull(internalNameOfOrNull(descriptor))
        }

        // Returns the package part in dotted form: Ljava/lang/String; gives java.lang. It returns
        // null for a name with no slash, such as LFoo;, and for the null cases of
        // internalNameOfOrNull.
        fun namespaceOfOrNull(descriptor: String): String? {
            val internalName = internalNameOfOrNull(descriptor)
            if (internalName != null) {
                val i = internalName.lastIndexOf(DESCRIPTOR_SEPARATOR)
                if (i != -1) {
                    return internalName.substring(0, i).replace(DESCRIPTOR_SEPARATOR, NAME_SEPARATOR)
                }
            }
            return null
        }

        fun of(internalName: String): JavaClassType {
            return JavaClassType(internalName)
        }

        // Goes from the class to a descriptor, then back to an internal name, so the same
        // conversion serves reflection input.
        fun of(klass: Class<*>): JavaClassType {
            return of(internalNameOf(descriptorOf(klass)))
        }

        fun of(klass: KClass<*>): JavaClassType {
            return of(klass.java)
        }
    }

    /**
     * Derives both the dotted name and the descriptor from a single internal name.
     */
    protected constructor(internalName: String) : this(nameOf(internalName), descriptorOf(internalName))
}
