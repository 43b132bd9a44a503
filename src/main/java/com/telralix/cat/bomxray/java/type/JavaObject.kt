/*
 * Singleton for java/lang/Object as the top type of Java, tagged ANY when the object is first
 * initialized.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.AnyType
import com.telralix.cat.bomxray.skeleton.type.TypeTags

@Node(labels = ["Type"])
object JavaObject: JavaClassType("java/lang/Object"), JavaType, AnyType {
    init {
        tag(this, TypeTags.ANY)
    }
}
