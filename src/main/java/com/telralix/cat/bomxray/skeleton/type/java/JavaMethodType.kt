/*
 * Represents a JVM method signature, keeping the given descriptor and building a readable name
 * from the parameter and return type names.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.telralix.cat.bomxray.skeleton.type.MethodType
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.TypeSupport

class JavaMethodType(
    override val descriptor: String,
    override val parameters: List<Type> = emptyList(),
    override val returns: Type
) : TypeSupport(
    name = nameOf(parameters, returns),
    descriptor = descriptor
), JavaType, MethodType {

    companion object {

        /**
         * Parameter names are joined with commas, so parameters a and b returning r give (a,b):r,
         * and no parameters give ():r.
         */
        internal fun nameOf(parameters: List<Type>, returns: Type): String =
            "(${parameters.joinToString(",") { it.name }}):${returns.name}"

    }

}
