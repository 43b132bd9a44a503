/*
 * Maps an ASM Type to the domain Type by switching on its sort. Primitives and void map to fixed
 * instances, and object types go through JavaClassType.of. Array and method types recurse into
 * their element, argument and return types, and any other sort throws IllegalStateException.
 */
package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.java.JavaArrayType
import com.telralix.cat.bomxray.skeleton.type.java.JavaBooleanType
import com.telralix.cat.bomxray.skeleton.type.java.JavaByteType
import com.telralix.cat.bomxray.skeleton.type.java.JavaCharType
import com.telralix.cat.bomxray.skeleton.type.java.JavaClassType
import com.telralix.cat.bomxray.skeleton.type.java.JavaDoubleType
import com.telralix.cat.bomxray.skeleton.type.java.JavaFloatType
import com.telralix.cat.bomxray.skeleton.type.java.JavaIntType
import com.telralix.cat.bomxray.skeleton.type.java.JavaLongType
import com.telralix.cat.bomxray.skeleton.type.java.JavaMethodType
import com.telralix.cat.bomxray.skeleton.type.java.JavaShortType
import com.telralix.cat.bomxray.skeleton.type.java.JavaVoidType
import org.springframework.stereotype.Component

@Component
class TypeFactoryImpl : TypeFactory {
    override fun apply(source: org.objectweb.asm.Type): Type = when (source.sort) {
        org.objectweb.asm.Type.VOID -> JavaVoidType
        org.objectweb.asm.Type.BOOLEAN -> JavaBooleanType
        org.objectweb.asm.Type.BYTE -> JavaByteType
        org.objectweb.asm.Type.CHAR -> JavaCharType
        org.objectweb.asm.Type.SHORT -> JavaShortType
        org.objectweb.asm.Type.INT -> JavaIntType
        org.objectweb.asm.Type.FLOAT -> JavaFloatType
        org.objectweb.asm.Type.LONG -> JavaLongType
        org.objectweb.asm.Type.DOUBLE -> JavaDoubleType
        // For int[][] ASM reports element type int and 2 dimensions, so the result is one
        // JavaArrayType over JavaIntType rather than an array nested inside an array.
        org.objectweb.asm.Type.ARRAY -> JavaArrayType(
            elementType = apply(source.elementType),
            dimensions = source.dimensions
        )
        // Passes the slash-separated internal name, such as java/lang/String, not the dotted class
        // name.
        org.objectweb.asm.Type.OBJECT -> JavaClassType.of(source.internalName)
        org.objectweb.asm.Type.METHOD -> JavaMethodType(
            descriptor = source.descriptor,
            parameters = source.argumentTypes.map { apply(it) },
            returns = apply(source.returnType)
        )
        else -> throw IllegalStateException("Unsupported type sort: ${source.sort}")
    }
}
