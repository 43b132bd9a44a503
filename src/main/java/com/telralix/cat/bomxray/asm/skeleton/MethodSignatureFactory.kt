package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.MethodSignature
import java.util.function.Function

/**
 * Converts a signature text, e.g. `a.b.C.m(I)V`, into a [MethodSignature].
 */
interface MethodSignatureFactory : Function<String, MethodSignature>
