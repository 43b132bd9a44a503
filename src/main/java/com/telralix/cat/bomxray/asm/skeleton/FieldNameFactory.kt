/*
 * Converts a member name taken from a class file into a FieldName.
 */
package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.FieldName
import java.util.function.Function

interface FieldNameFactory : Function<String, FieldName>
