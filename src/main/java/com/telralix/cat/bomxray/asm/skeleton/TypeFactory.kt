package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.type.Type
import java.util.function.Function

/**
 * Converts `org.objectweb.asm.Type` into domain model instance.
 */
interface TypeFactory : Function<org.objectweb.asm.Type, Type>
