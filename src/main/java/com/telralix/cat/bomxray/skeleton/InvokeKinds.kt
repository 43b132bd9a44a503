/*
 * Shared InvokeKind constants, one for each of the five JVM invoke instructions.
 */
package com.telralix.cat.bomxray.skeleton

/**
 * The kinds of the JVM invoke instructions.
 */
object InvokeKinds {
    val VIRTUAL_KIND = InvokeKind("virtual")
    val SPECIAL_KIND = InvokeKind("special")
    val STATIC_KIND = InvokeKind("static")
    val INTERFACE_KIND = InvokeKind("interface")
    val DYNAMIC_KIND = InvokeKind("dynamic")
}
