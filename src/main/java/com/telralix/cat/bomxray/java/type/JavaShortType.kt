/*
 * Singleton for the 16-bit signed Java short, boxed as java/lang/Short; its init block tags that
 * box class as belonging to this type and tags this type as primitive and boxable.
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
object JavaShortType : TypeSupport("short"), JavaType, PrimitiveType, BoxableType, SignedIntegralType {
    /**
     * Standard JVM field descriptor for short.
     */
    override val descriptor = "S"

    @get:JsonIgnore
    override val boxType = JavaClassType.of("java/lang/Short")

    @get:JsonIgnore
    override val bits = 16

    init {
        tag(boxType, TypeTags.boxed(this))
        tag(this, TypeTags.PRIMITIVE)
        tag(this, TypeTags.BOXABLE)
    }
}
