/*
 * Single-method test that decides whether a dotted class namespace satisfies one configured
 * pattern.
 */
package com.telralix.cat.bomxray.java.callflow2.entrypoint

interface NamespaceMatcher {
    fun match(namespace: String): Boolean
}
