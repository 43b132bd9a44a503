/*
 * Concatenates the parameter descriptors inside parentheses, then appends the return descriptor,
 * with no separators.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.skeleton.MethodDescriptor

val MethodDescriptor.descriptor: String
    get() = parameters.joinToString("", "(", ")") { it.descriptor } + returns.descriptor
