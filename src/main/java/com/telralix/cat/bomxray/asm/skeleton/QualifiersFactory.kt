/*
 * Converts access words into Qualifiers.
 */
package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.Qualifiers
import java.util.function.Function

/**
 * Converts an `access` word into [Qualifiers].
 */
interface QualifiersFactory : Function<Int, Qualifiers>

/**
 * A separate subtype for classes and for fields lets each implementation be injected by its type.
 */
interface ClassQualifiersFactory : QualifiersFactory

interface FieldQualifiersFactory : QualifiersFactory
