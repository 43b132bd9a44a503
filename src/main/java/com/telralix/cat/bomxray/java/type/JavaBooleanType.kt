/*
 * Singleton for the Java boolean primitive: JVM descriptor Z, 1 bit wide, boxed by
 * java/lang/Boolean, and tagged as primitive and boxable.
 */
package com.telralix.cat.bomxray.java.type

import com.fasterxml.jackson.annotation.JsonIgnore
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.BooleanType
import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.PrimitiveType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport
import com.telralix.cat.bomxray.skeleton.type.TypeTags

@Node(labels = ["Type"])
object JavaBooleanType : TypeSupport("boolean"), JavaType, BooleanType, PrimitiveType, BoxableType {
    override val descriptor = "Z"

    @get:JsonIgnore
    override val boxType = JavaClassType.of("java/lang/Boolean").also { it.tag(TypeTags.boxed(this)) }

    @get:JsonIgnore
    override val bits = 1

    init {
        tag(TypeTags.PRIMITIVE)
        tag(TypeTags.BOXABLE)
    }
}
