/*
 * Gives constant names to lowercase modifier strings, for example to pass to Qualifiers.hasAll or
 * hasAny when testing a flag set.
 */
package com.telralix.cat.bomxray.skeleton

object StandardQualifierFlags {
    const val FLAG_PUBLIC = "public"
    const val FLAG_PRIVATE = "private"
    const val FLAG_PROTECTED = "protected"
    const val FLAG_STATIC = "static"
    const val FLAG_ABSTRACT = "abstract"
    const val FLAG_SYNTHETIC = "synthetic"
    const val FLAG_DEFAULT = "default"
    const val FLAG_INTERFACE = "interface"
    const val FLAG_ANNOTATION = "annotation"
}
