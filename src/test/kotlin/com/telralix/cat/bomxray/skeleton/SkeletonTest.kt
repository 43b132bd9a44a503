/*
 * Checks Java type compatibility from the resolver in the library's Spring context, and the
 * conversion of class names between their internal, dotted and descriptor forms. The first test
 * runs the resolver on pairs of types and compares both the kind of result and the joined type.
 * The second test round-trips ClassName through ClassNameFactoryImpl and compares array
 * descriptors in both type models.
 */
package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.BomXrayLibraryConfiguration
import com.telralix.cat.bomxray.asm.skeleton.ClassNameFactoryImpl
import com.telralix.cat.bomxray.asm.skeleton.TypeFactoryImpl
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResolver
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.boxed
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.compatible
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.guess
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.incompatible
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.nullable
import com.telralix.cat.bomxray.skeleton.type.java.JavaBooleanType
import com.telralix.cat.bomxray.skeleton.type.java.JavaByteType
import com.telralix.cat.bomxray.skeleton.type.java.JavaClassType
import com.telralix.cat.bomxray.skeleton.type.java.JavaDoubleType
import com.telralix.cat.bomxray.skeleton.type.java.JavaFloatType
import com.telralix.cat.bomxray.skeleton.type.java.JavaIntType
import com.telralix.cat.bomxray.skeleton.type.java.JavaLongType
import com.telralix.cat.bomxray.skeleton.type.java.JavaNothing
import com.telralix.cat.bomxray.skeleton.type.java.JavaNullType
import com.telralix.cat.bomxray.skeleton.type.java.JavaObject
import com.telralix.cat.bomxray.skeleton.type.java.JavaString
import com.telralix.cat.bomxray.skeleton.type.java.JavaThrowable
import com.telralix.cat.bomxray.skeleton.type.java.JavaTypeGraphFactory
import com.telralix.cat.bomxray.skeleton.type.java.JavaVoidType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import com.telralix.cat.bomxray.java.type.JavaClassType as JavaTypesClass
import com.telralix.cat.bomxray.java.type.JavaIntType as JavaTypesInt
import com.telralix.cat.bomxray.java.type.JavaShortType as JavaTypesShort

class SkeletonTest {
    /**
     * The factory is built directly, with no Spring context.
     */
    private val classNameFactory = ClassNameFactoryImpl(TypeFactoryImpl())

    @Test
    fun `Java type compatibility over the type lattice`() {
        // use closes the context when the test ends.
        AnnotationConfigApplicationContext(BomXrayLibraryConfiguration::class.java).use { context ->
            val resolver = context.getBean(TypeCompatibilityResolver::class.java)
            // Integer is the expected boxed form of int in the cases below.
            val integer = JavaClassType.of("java/lang/Integer")

            // widening, either way round, also along the chain
            assertEquals(compatible(JavaLongType), resolver.apply(JavaIntType, JavaLongType))
            // The order of the arguments does not matter: (long, byte) yields long just as (int,
            // long) does.
            assertEquals(compatible(JavaLongType), resolver.apply(JavaLongType, JavaByteType))
            assertEquals(compatible(JavaDoubleType), resolver.apply(JavaDoubleType, JavaFloatType))
            // A RuntimeException throwable joined with the throwable root gives the root.
            assertEquals(compatible(JavaTypeGraphFactory.THROWABLE_TYPE),
                resolver.apply(JavaThrowable("java/lang/RuntimeException"), JavaTypeGraphFactory.THROWABLE_TYPE))
            // boxing, null and boxing then extending
            assertEquals(boxed(integer), resolver.apply(JavaIntType, integer))
            // null cannot be a primitive, so null joined with int gives the boxed Integer.
            assertEquals(boxed(integer), resolver.apply(JavaNullType, JavaIntType))
            assertEquals(nullable(JavaString), resolver.apply(JavaString, JavaNullType))
            // int reaches Object by boxing and then extension, and the result is marked compatible
            // rather than boxed.
            assertEquals(compatible(JavaObject), resolver.apply(JavaIntType, JavaObject))
            // integral and floating point types are not joined, nor are unrelated classes
            assertEquals(guess(JavaObject), resolver.apply(JavaIntType, JavaFloatType))
            assertEquals(guess(JavaObject), resolver.apply(JavaBooleanType, JavaString))
            assertEquals(guess(JavaObject), resolver.apply(JavaClassType.of("a/B"), JavaClassType.of("a/C")))
            // void joined with a value type is incompatible and gives Nothing.
            assertEquals(incompatible(JavaNothing), resolver.apply(JavaVoidType, JavaIntType))

            // the java.type resolver, beside it in the context, over its own lattice
            val javaTypes = context.getBean("javaTypesCompatibilityResolver", TypeCompatibilityResolver::class.java)
            // This second resolver is called through resolve, and it widens short to int over its
            // own type classes.
            assertEquals(compatible(JavaTypesInt), javaTypes.resolve(JavaTypesShort, JavaTypesInt))
        }
    }

    @Test
    fun `ClassName from its internal, dotted and descriptor forms`() {
        // Map.Entry is a nested class, so its dotted name contains "$".
        for (klass in listOf(String::class.java, Map.Entry::class.java)) {
            val expected = ClassName.of(klass)
            // The same ClassName must come back from the internal name, from Class.getName and
            // from the descriptor.
            assertEquals(expected, classNameFactory.apply(expected.internalName))
            assertEquals(expected, classNameFactory.apply(klass.name))
            assertEquals(expected, classNameFactory.apply(expected.descriptor))
        }
        assertEquals(ClassName.of(String::class.java), classNameFactory.create(JavaString))
        // For an array, the dotted form keeps the brackets, and the internal name is the same text
        // as the descriptor.
        assertEquals(ClassName("[Ljava.lang.String;", "[Ljava/lang/String;", "[Ljava/lang/String;", null),
            classNameFactory.apply("[Ljava/lang/String;"))
        // an array class's descriptor is one "[" a dimension before its element's, in both type models
        val arrays = listOf(Array<Array<String>>::class.java, IntArray::class.java)
        // String[][] gives "[[Ljava/lang/String;" and int[] gives "[I".
        assertEquals(listOf("[[Ljava/lang/String;", "[I"), arrays.map { JavaClassType.descriptorOf(it) })
        assertEquals(listOf("[[Ljava/lang/String;", "[I"), arrays.map { JavaTypesClass.descriptorOf(it) })
    }
}
