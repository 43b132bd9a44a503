/*
 * Names each Java access or modifier flag as a compile-time string constant.
 */
package com.telralix.cat.bomxray.asm.skeleton

/**
 * Enumeration of Java modifiers/qualifiers as strings.
 */
object QualifierFlags {
    const val FLAG_PUBLIC = "public"
    const val FLAG_PRIVATE = "private"
    const val FLAG_PROTECTED = "protected"
    const val FLAG_STATIC = "static"
    const val FLAG_FINAL = "final"
    const val FLAG_SYNCHRONIZED = "synchronized"
    /**
     * In JVM access flags some bits are shared: synchronized with super, bridge with volatile, and
     * varargs with transient. Which name fits a bit depends on whether a method, class or field is
     * described.
     */
    const val FLAG_BRIDGE = "bridge"
    const val FLAG_VARARGS = "varargs"
    const val FLAG_NATIVE = "native"
    const val FLAG_ABSTRACT = "abstract"
    const val FLAG_STRICT = "strict"
    const val FLAG_SYNTHETIC = "synthetic"
    const val FLAG_MANDATED = "mandated"
    const val FLAG_DEPRECATED = "deprecated"
    const val FLAG_SUPER = "super"
    const val FLAG_INTERFACE = "interface"
    const val FLAG_ANNOTATION = "annotation"
    const val FLAG_ENUM = "enum"
    const val FLAG_MODULE = "module"
    const val FLAG_RECORD = "record"
    const val FLAG_VOLATILE = "volatile"
    const val FLAG_TRANSIENT = "transient"
    const val FLAG_DEFAULT = "default"
}
