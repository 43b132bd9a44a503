/*
 * Builds a method key from the owner's internal name, a dot, the method name and the method
 * descriptor.
 */
package com.telralix.cat.bomxray.java.skeleton

import com.telralix.cat.bomxray.java.type.descriptor
import com.telralix.cat.bomxray.skeleton.MethodSignature

val MethodSignature.normalized: String
    get() = owner.internalName + "." + name.name + descriptor.descriptor
