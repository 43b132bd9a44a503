package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.ClassKind
import com.telralix.cat.bomxray.skeleton.Qualifiers
import java.util.function.BiFunction

/**
 * Converts the `access` word of a method into [Qualifiers]; some depend on the kind of the owner class.
 */
interface MethodQualifiersFactory : BiFunction<ClassKind, Int, Qualifiers>
