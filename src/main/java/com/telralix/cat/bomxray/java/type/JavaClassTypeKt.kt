/*
 * Factories that build a ClassName from a Java Class or a Kotlin KClass.
 */
@file:JvmName("JavaClassTypeKt")

package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.skeleton.ClassName
import kotlin.reflect.KClass

fun ClassName.Companion.of(klass: Class<*>): ClassName {
    // The one descriptor feeds both the internal name and the namespace, which may be null.
    val descriptor = JavaClassType.descriptorOf(klass)
    return ClassName(
        klass.name,
        JavaClassType.internalNameOf(descriptor),
        descriptor,
        JavaClassType.namespaceOfOrNull(descriptor)
    )
}

fun ClassName.Companion.of(klass: KClass<*>) = ClassName.of(klass.java)
