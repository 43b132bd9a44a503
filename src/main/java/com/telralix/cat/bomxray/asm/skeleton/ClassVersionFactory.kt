package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.ClassVersion
import java.util.function.Function

/**
 * Converts the version word of a class file into a [ClassVersion].
 */
interface ClassVersionFactory : Function<Int, ClassVersion>
