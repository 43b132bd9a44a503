/*
 * Singleton for the 64-bit signed Java long, boxed as java/lang/Long; initialization tags the box
 * class with a marker pointing back here and tags this type as primitive and boxable.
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
object JavaLongType : TypeSupport("long"), JavaType, PrimitiveType, BoxableType, SignedIntegralType {
    /**
     * The JVM descriptor for long is J, not L, since L starts class descriptors.
     */
    override val descriptor = "J"

    @get:JsonIgnore
    override val boxType = JavaClassType.of("java/lang/Long")

    @get:JsonIgnore
    override val bits = 64

    init {
        tag(boxType, TypeTags.boxed(this))
        tag(this, TypeTags.PRIMITIVE)
        tag(this, TypeTags.BOXABLE)
    }
}
