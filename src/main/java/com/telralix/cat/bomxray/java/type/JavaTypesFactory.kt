/*
 * Builds a JavaTypes instance that holds a graph of relations between Java types. create() takes a
 * fresh TypeGraphBuilder from typeGraphBuilderFactory and tags the root and void types, plus the
 * two placeholder types marked CANARY. It then adds widening and narrowing edges between
 * neighbouring numeric primitives, boxing and unboxing edges for each boxable type, and the
 * inheritance chain of String and the throwable classes. The companion object holds the shared
 * type constants and the sets that drive these loops.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.AnyType
import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.NothingType
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.TypeGraphBuilder
import com.telralix.cat.bomxray.skeleton.type.TypeTags
import com.telralix.cat.bomxray.skeleton.type.TypesFactory

import mu.KotlinLogging

import org.springframework.stereotype.Component

@Component
class JavaTypesFactory: TypesFactory {
    companion object {
        private val log = KotlinLogging.logger { }

        val ANY_TYPE: AnyType = JavaObject
        val NOTHING_TYPE: NothingType = JavaNothing
        val STRING_TYPE = JavaString
        val THROWABLE_TYPE = JavaThrowable("java/lang/Throwable")
        val EXCEPTION_TYPE = JavaThrowable("java/lang/Exception")
        val RUNTIME_EXCEPTION_TYPE = JavaThrowable("java/lang/RuntimeException")
        val ERROR_TYPE = JavaThrowable("java/lang/Error")

        /**
         * Order matters here: setOf keeps insertion order, and create() relies on that order to
         * chain byte to short to int to long.
         */
        val integrals = setOf(JavaByteType, JavaShortType, JavaIntType, JavaLongType) as Set<Type>
        val decimals = setOf(JavaFloatType, JavaDoubleType) as Set<Type>
        val numbers = integrals union decimals
        val others: Set<Type> = setOf(JavaBooleanType, JavaCharType)
        val primitives = others union numbers
        /**
         * JavaVoidType is included, so void also gets box and unbox edges; each entry supplies its
         * own boxType.
         */
        val boxed: Set<BoxableType> = setOf(JavaBooleanType, JavaByteType, JavaShortType, JavaIntType, JavaCharType, JavaLongType, JavaFloatType, JavaDoubleType, JavaVoidType)

        val classref: JavaClassType = JavaClassType.of("%class")

        val arrayref = JavaArrayType(JavaClassType.of("%array"), 1)

        val throwables = setOf(
            THROWABLE_TYPE,
            EXCEPTION_TYPE,
            RUNTIME_EXCEPTION_TYPE,
            ERROR_TYPE,
        )
    }

    /**
     * Called once per create(), so each JavaTypes gets its own builder; because this is a var,
     * another builder source can be assigned before calling create().
     */
    var typeGraphBuilderFactory = { TypeGraphBuilder(JavaTypes.prototype()) }

    override fun create(): JavaTypes {
        val typeGraphBuilder = typeGraphBuilderFactory()

        typeGraphBuilder.compatible(ANY_TYPE).tag(TypeTags.ANY)
        // Registers JavaNullType as compatible with the root type.
        typeGraphBuilder.compatible(ANY_TYPE, JavaNullType)
        typeGraphBuilder.compatible(JavaVoidType).tag(TypeTags.UNIT)

        typeGraphBuilder.compatible(classref).tag(TypeTags.CANARY)
        typeGraphBuilder.extends(classref, ANY_TYPE)

        typeGraphBuilder.compatible(arrayref).tag(TypeTags.CANARY)
        typeGraphBuilder.extends(arrayref, ANY_TYPE)

        // zipWithNext pairs only neighbours, giving (byte,short), (short,int) and (int,long), so
        // this loop adds no direct byte-to-long edge.
        integrals.zipWithNext().forEach {
            typeGraphBuilder.widen(it.first, it.second)
            typeGraphBuilder.narrow(it.second, it.first)
        }

        // Only the single pair (float,double) is linked; this method adds no edge between the
        // integral and decimal sets.
        decimals.zipWithNext().forEach {
            typeGraphBuilder.widen(it.first, it.second)
            typeGraphBuilder.narrow(it.second, it.first)
        }

        // Each box type is also made a subtype of the root type, as other reference types are.
        boxed.forEach {
            typeGraphBuilder.box(it, it.boxType)
            typeGraphBuilder.unbox(it.boxType, it)
            typeGraphBuilder.extends(it.boxType, ANY_TYPE)
        }

        typeGraphBuilder.extends(STRING_TYPE, ANY_TYPE)
        typeGraphBuilder.extends(THROWABLE_TYPE, ANY_TYPE)
        typeGraphBuilder.extends(EXCEPTION_TYPE, THROWABLE_TYPE)
        typeGraphBuilder.extends(RUNTIME_EXCEPTION_TYPE, EXCEPTION_TYPE)
        typeGraphBuilder.extends(ERROR_TYPE, THROWABLE_TYPE)

        return JavaTypes(typeGraphBuilder.build())
    }
}
