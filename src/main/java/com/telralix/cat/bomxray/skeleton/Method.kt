/*
 * Builds the same method signature with its qualifiers replaced by Qualifiers.empty().
 */
package com.telralix.cat.bomxray.skeleton

val MethodSignature.nonqualified get() = MethodSignature(owner, name, descriptor, Qualifiers.empty())
