/*
 * Converts an internal-name string into a WorkspaceClassName by wrapping each token in an Atom,
 * and converts a name back into a JavaClassType.
 */
@file:JvmName("WorkspaceClassKt")

package com.telralix.cat.bomxray.java.callflow2.workspace2

import com.telralix.cat.bomxray.common.text.Atom
import com.telralix.cat.bomxray.java.type.JavaClassType

fun String.getClassName() = WorkspaceClassName(JavaTypeNameTokenizer.tokenizeClassInternalName(this).map { Atom(it) })

fun WorkspaceClassName.getClassType() = JavaClassType.of(toString())
