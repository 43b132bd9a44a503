/*
 * Builds a ClassName from a Java or Kotlin class by computing the JVM descriptor once and deriving
 * the internal name and nullable namespace from it.
 */
package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.skeleton.type.java.JavaClassType
import kotlin.reflect.KClass

/**
 * Convenience typed factory.
 */
fun ClassName.Companion.of(klass: Class<*>): ClassName {
    // Computed first because the internal name and the namespace are both derived from this
    // descriptor.
    val descriptor = JavaClassType.descriptorOf(klass)

    return ClassName(
        name = klass.name,
        internalName = JavaClassType.internalNameOf(descriptor),
        descriptor = descriptor,
        namespace = JavaClassType.namespaceOfOrNull(descriptor),
    )
}

/**
 * Delegates to typed [Class].
 */
fun ClassName.Companion.of(klass: KClass<*>) = of(klass.java)
