package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.FieldDescriptor
import java.util.function.Function

/**
 * Converts a field type descriptor, e.g. `Ljava/lang/String;`, into a [FieldDescriptor].
 */
interface FieldDescriptorFactory : Function<String, FieldDescriptor>
