/*
 * Singleton for java/lang/Object, which serves as the any type and is tagged ANY when created.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.AnyType
import com.telralix.cat.bomxray.skeleton.type.TypeTags

@Node(labels = ["Type"])
object JavaObject : JavaClassType("java/lang/Object"), JavaType, AnyType {

    init {
        tag(TypeTags.ANY)
    }

}
