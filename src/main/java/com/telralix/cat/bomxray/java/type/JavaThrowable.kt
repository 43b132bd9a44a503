/*
 * Class type for throwables; unlike the singletons here it is instantiated per class, and each
 * instance tags itself THROWABLE on construction.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.ThrowableType
import com.telralix.cat.bomxray.skeleton.type.TypeTags

@Node(labels = ["Type"])
class JavaThrowable private constructor(name: String, descriptor: String): JavaClassType(name, descriptor), JavaType, ThrowableType {
    /**
     * Derives both name and descriptor from a JVM internal name.
     */
    constructor(internalName: String): this(
        JavaClassType.nameOf(internalName),
        JavaClassType.descriptorOf(internalName)
    )
    init {
        tag(this, TypeTags.THROWABLE)
    }
}
