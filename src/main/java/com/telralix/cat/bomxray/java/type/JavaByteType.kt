/*
 * Singleton for the Java byte primitive: a signed integral type with JVM descriptor B, 8 bits
 * wide, boxed by java/lang/Byte.
 */
package com.telralix.cat.bomxray.java.type

import com.fasterxml.jackson.annotation.JsonIgnore
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.PrimitiveType
import com.telralix.cat.bomxray.skeleton.type.SignedIntegralType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport
import com.telralix.cat.bomxray.skeleton.type.TypeTags

@Node(labels = ["Type"])
object JavaByteType : TypeSupport("byte"), JavaType, PrimitiveType, BoxableType, SignedIntegralType {
    override val descriptor = "B"

    @get:JsonIgnore
    override val boxType = JavaClassType.of("java/lang/Byte").also { it.tag(TypeTags.boxed(this)) }

    @get:JsonIgnore
    override val bits = 8

    init {
        tag(TypeTags.PRIMITIVE)
        tag(TypeTags.BOXABLE)
    }
}
