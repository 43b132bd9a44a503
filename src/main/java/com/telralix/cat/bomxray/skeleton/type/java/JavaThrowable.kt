/*
 * Class type for throwables, tagged THROWABLE whenever an instance is created.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.ThrowableType
import com.telralix.cat.bomxray.skeleton.type.TypeTags

@Node(labels = ["Type"])
class JavaThrowable private constructor(name: String, descriptor: String) :
    JavaClassType(name, descriptor),
    JavaType, ThrowableType
{

    // Only public constructor: JavaClassType's helpers derive the name and descriptor from one
    // internal name, so callers cannot pass them separately.
    constructor(internalName: String): this(JavaClassType.nameOf(internalName), JavaClassType.descriptorOf(internalName))

    init {
        tag(TypeTags.THROWABLE)
    }

}
