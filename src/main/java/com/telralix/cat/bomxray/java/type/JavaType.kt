/*
 * Base for Java types, requiring each to supply a descriptor string.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.skeleton.type.Type

interface JavaType: Type {
    override val descriptor: String
}
