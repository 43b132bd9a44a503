/*
 * Describes a method's type by its parameter list and return type. The descriptor is supplied by
 * the caller, not derived from the parameters. The display name is built from the component type
 * names.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.skeleton.type.MethodType
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.TypeSupport

class JavaMethodType(
        override val descriptor: String,
        override val parameters: List<Type> = emptyList(),
        override val returns: Type
) : TypeSupport(nameOf(parameters, returns)), JavaType, MethodType {

    companion object {

        /**
         * Parameters named a and b with return r give (a,b):r; with no parameters the result is
         * ():r.
         */
        internal fun nameOf(parameters: List<Type>, returns: Type): String {
            return parameters.joinToString(",", "(", "):") { p -> p.name } + returns.name
        }
    }
}
