/*
 * Converts a method name taken from a class file into a MethodName.
 */
package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.MethodName
import java.util.function.Function

interface MethodNameFactory : Function<String, MethodName>
