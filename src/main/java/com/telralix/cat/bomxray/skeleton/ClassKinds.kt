/*
 * Holds the five built-in class kinds as shared instances and looks a kind up by its name.
 */
package com.telralix.cat.bomxray.skeleton

/**
 * The known class kinds; compare a [ClassKind] with these by value.
 */
object ClassKinds {
    val CLASS_KIND = ClassKind("class")
    val INTERFACE_KIND = ClassKind("interface")
    val ENUM_KIND = ClassKind("enum")
    val ANNOTATION_KIND = ClassKind("annotation")
    val RECORD_KIND = ClassKind("record")

    /**
     * Only these names return a shared instance. Any other name, such as "module", gets a fresh
     * ClassKind on each call.
     */
    private val KINDS = listOf(CLASS_KIND, INTERFACE_KIND, ENUM_KIND, ANNOTATION_KIND, RECORD_KIND)

    /**
     * The known kind of the name, else a new kind of that name.
     */
    fun of(name: String): ClassKind = KINDS.firstOrNull { it.name == name } ?: ClassKind(name)
}
