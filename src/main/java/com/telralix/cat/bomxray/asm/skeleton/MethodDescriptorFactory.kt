package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.MethodDescriptor
import java.util.function.Function

/**
 * Converts a method descriptor, e.g. `(I)V`, into a [MethodDescriptor].
 */
interface MethodDescriptorFactory : Function<String, MethodDescriptor>
