/*
 * Builds the Java type graph: each create call takes a builder from typeGraphBuilderFactory,
 * records relations between the shared type singletons held in the companion object, and wraps the
 * built graph in JavaTypes. The steps tag the Any, Unit and two canary types, chain primitive
 * widening and narrowing, pair each boxable type with its box class, and root strings, box classes
 * and the throwable hierarchy at ANY_TYPE. The companion values are fixed, so repeated calls
 * describe the same relations over the same type objects.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.AnyType
import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.NothingType
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.TypeGraphBuilder
import com.telralix.cat.bomxray.skeleton.type.TypeGraphFactory
import com.telralix.cat.bomxray.skeleton.type.TypeTags

import mu.KLogger
import mu.KotlinLogging

import org.springframework.stereotype.Component

@Component
class JavaTypeGraphFactory : TypeGraphFactory {

    /**
     * Called once per create; the default starts every build from a new JavaTypes.prototype()
     * graph, and assigning another lambda changes what each later create starts from.
     */
    public var typeGraphBuilderFactory: () -> TypeGraphBuilder = { TypeGraphBuilder(JavaTypes.prototype()) }

    override fun create(): JavaTypes {
        log.debug { "Create" }
        val b = typeGraphBuilderFactory()
        b.compatible(ANY_TYPE).tag(TypeTags.ANY)
        b.compatible(ANY_TYPE, JavaNullType)
        b.compatible(JavaVoidType).tag(TypeTags.UNIT)

        b.compatible(classref).tag(TypeTags.CANARY)
        b.extends_(classref, ANY_TYPE)

        b.compatible(arrayref).tag(TypeTags.CANARY)
        b.extends_(arrayref, ANY_TYPE)


        // setOf keeps insertion order, so zipWithNext yields byte-short, short-int and int-long,
        // and each step gets a widen edge upward and a narrow edge back; the integral and decimal
        // chains are not joined here.
        for ((t1, t2) in integrals.zipWithNext()) {
            b.widen(t1, t2)
            b.narrow(t2, t1)
        }

        for ((t1, t2) in decimals.zipWithNext()) {
            b.widen(t1, t2)
            b.narrow(t2, t1)
        }

        // Void is in boxed too, so its java/lang/Void box class also extends ANY_TYPE.
        for (t in boxed) {
            b.box(t, t.boxType)
            b.unbox(t.boxType, t)
            b.extends_(t.boxType, ANY_TYPE)
        }
        b.extends_(STRING_TYPE, ANY_TYPE)

        // exceptions
        b.extends_(THROWABLE_TYPE, ANY_TYPE)
        b.extends_(EXCEPTION_TYPE, THROWABLE_TYPE)
        b.extends_(RUNTIME_EXCEPTION_TYPE, EXCEPTION_TYPE)
        b.extends_(ERROR_TYPE, THROWABLE_TYPE)

        return JavaTypes(b.build())
    }

    companion object {
        private val log: KLogger = KotlinLogging.logger {}

        val ANY_TYPE: AnyType = JavaObject
        val NOTHING_TYPE: NothingType = JavaNothing
        val STRING_TYPE: JavaString = JavaString
        val THROWABLE_TYPE = JavaThrowable("java/lang/Throwable")
        val EXCEPTION_TYPE = JavaThrowable("java/lang/Exception")
        val RUNTIME_EXCEPTION_TYPE = JavaThrowable("java/lang/RuntimeException")
        val ERROR_TYPE = JavaThrowable("java/lang/Error")

        val integrals: Set<Type> = setOf(
            JavaByteType,
            JavaShortType,
            JavaIntType,
            JavaLongType
        )
        val decimals: Set<Type> = setOf(
            JavaFloatType,
            JavaDoubleType
        )
        val numbers: Set<Type> = integrals.union(decimals)
        val others: Set<Type> = setOf(
            JavaBooleanType,
            JavaCharType
        )
        /**
         * Eight types: boolean, char and the six numeric types; char is in neither widening chain
         * above.
         */
        val primitives: Set<Type> = others.union(numbers)

        val boxed: Set<BoxableType> = setOf(
            JavaBooleanType,
            JavaByteType,
            JavaShortType,
            JavaIntType,
            JavaCharType,
            JavaLongType,
            JavaFloatType,
            JavaDoubleType,
            JavaVoidType,
        )

        val classref = JavaClassType.of("%class")
        val arrayref = JavaArrayType(JavaClassType.of("%array"), 1)

        val throwables: Set<JavaThrowable> = setOf(
            THROWABLE_TYPE,
            EXCEPTION_TYPE,
            RUNTIME_EXCEPTION_TYPE,
            ERROR_TYPE,
        )
    }
}
