package com.telralix.cat.bomxray.skeleton

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.KotlinFeature
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.telralix.cat.bomxray.BomXrayLibraryConfiguration
import com.telralix.cat.bomxray.asm.skeleton.ClassNameFactoryImpl
import com.telralix.cat.bomxray.asm.skeleton.TypeFactoryImpl
import com.telralix.cat.bomxray.skeleton.jackson.ClassNameDeserializer
import com.telralix.cat.bomxray.skeleton.jackson.FieldNameDeserializer
import com.telralix.cat.bomxray.skeleton.jackson.MethodNameDeserializer
import com.telralix.cat.bomxray.skeleton.jackson.QualifiersDeserializer
import com.telralix.cat.bomxray.skeleton.jackson.SkeletonJacksonModule
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResolver
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.boxed
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.compatible
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.guess
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.incompatible
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResult.Companion.nullable
import com.telralix.cat.bomxray.skeleton.type.java.JavaArrayType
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
import java.util.function.Function
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import com.telralix.cat.bomxray.java.type.JavaIntType as JavaTypesInt
import com.telralix.cat.bomxray.java.type.JavaShortType as JavaTypesShort

class SkeletonTest {
    private val classNameFactory = ClassNameFactoryImpl(TypeFactoryImpl())

    @Test
    fun `Java type compatibility over the type lattice`() {
        AnnotationConfigApplicationContext(BomXrayLibraryConfiguration::class.java).use { context ->
            val resolver = context.getBean(TypeCompatibilityResolver::class.java)
            val integer = JavaClassType.of("java/lang/Integer")

            // widening, either way round, also along the chain
            assertEquals(compatible(JavaLongType), resolver.apply(JavaIntType, JavaLongType))
            assertEquals(compatible(JavaLongType), resolver.apply(JavaLongType, JavaByteType))
            assertEquals(compatible(JavaDoubleType), resolver.apply(JavaDoubleType, JavaFloatType))
            assertEquals(compatible(JavaTypeGraphFactory.THROWABLE_TYPE),
                resolver.apply(JavaThrowable("java/lang/RuntimeException"), JavaTypeGraphFactory.THROWABLE_TYPE))
            // boxing, null and boxing then extending
            assertEquals(boxed(integer), resolver.apply(JavaIntType, integer))
            assertEquals(boxed(integer), resolver.apply(JavaNullType, JavaIntType))
            assertEquals(nullable(JavaString), resolver.apply(JavaString, JavaNullType))
            assertEquals(compatible(JavaObject), resolver.apply(JavaIntType, JavaObject))
            // integral and floating point types are not joined, nor are unrelated classes
            assertEquals(guess(JavaObject), resolver.apply(JavaIntType, JavaFloatType))
            assertEquals(guess(JavaObject), resolver.apply(JavaBooleanType, JavaString))
            assertEquals(guess(JavaObject), resolver.apply(JavaClassType.of("a/B"), JavaClassType.of("a/C")))
            assertEquals(incompatible(JavaNothing), resolver.apply(JavaVoidType, JavaIntType))

            // the java.type resolver, beside it in the context, over its own lattice
            val javaTypes = context.getBean("javaTypesCompatibilityResolver", TypeCompatibilityResolver::class.java)
            assertEquals(compatible(JavaTypesInt), javaTypes.resolve(JavaTypesShort, JavaTypesInt))
        }
    }

    @Test
    fun `ClassName from its internal, dotted and descriptor forms`() {
        for (klass in listOf(String::class.java, Map.Entry::class.java)) {
            val expected = ClassName.of(klass)
            assertEquals(expected, classNameFactory.apply(expected.internalName))
            assertEquals(expected, classNameFactory.apply(klass.name))
            assertEquals(expected, classNameFactory.apply(expected.descriptor))
        }
        assertEquals(ClassName.of(String::class.java), classNameFactory.create(JavaString))
        assertEquals(ClassName("[Ljava.lang.String;", "[Ljava/lang/String;", "[Ljava/lang/String;", null),
            classNameFactory.apply("[Ljava/lang/String;"))
    }

    @Test
    fun `skeleton JSON round trip`() {
        val mapper = ObjectMapper()
            .registerModule(KotlinModule.Builder().enable(KotlinFeature.SingletonSupport).build())
            .registerModule(SkeletonJacksonModule())
            .registerModule(SimpleModule()
                .addDeserializer(ClassName::class.java, ClassNameDeserializer(classNameFactory))
                .addDeserializer(FieldName::class.java, FieldNameDeserializer(Function { FieldName(it) }))
                .addDeserializer(MethodName::class.java, MethodNameDeserializer(Function { MethodName(it) }))
                .addDeserializer(Qualifiers::class.java, QualifiersDeserializer()))
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        val klass = SkeletonClass().apply {
            name = ClassName.of(Map.Entry::class.java)
            kind = ClassKinds.INTERFACE_KIND
            version = ClassVersion("java", "61.0")
            qualifiers = Qualifiers.of("public", "interface", "abstract")
            supers = setOf(ClassName.of(Any::class))
        }
        klass.fields = setOf(SkeletonField().apply {
            declaringClass = klass
            name = FieldName("count")
            descriptor = FieldDescriptor(JavaIntType)
        })
        klass.methods = setOf(SkeletonMethod().apply {
            declaringClass = klass
            name = MethodName("put")
            qualifiers = Qualifiers.of("public")
            descriptor = MethodDescriptor(listOf(JavaString, JavaArrayType(JavaIntType, 2), JavaClassType.of("java/util/List")), JavaVoidType)
        })

        val read = mapper.readValue(mapper.writeValueAsString(klass), SkeletonClass::class.java)

        assertEquals(klass.toString(), read.toString())
        assertEquals(klass.version, read.version)
        assertEquals(klass.fields, read.fields)
        assertEquals(klass.methods, read.methods)
        assertEquals(klass.methods.single().qualifiers, read.methods.single().qualifiers)
        assertSame(read, read.methods.single().declaringClass)
        assertSame(JavaString, read.methods.single().descriptor.parameters[0])
    }
}
