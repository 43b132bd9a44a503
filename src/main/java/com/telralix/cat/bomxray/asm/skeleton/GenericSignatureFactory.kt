package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.GenericSignature
import java.util.function.Function

/**
 * Converts the generic signature attribute of a class or member into a [GenericSignature].
 */
interface GenericSignatureFactory : Function<String, GenericSignature>
