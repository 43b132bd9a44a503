/*
 * Singleton for the Java primitive float, single precision and 32 bits, paired with its box class
 * java/lang/Float; init tags that class as this type's box and tags this type as primitive and
 * boxable.
 */
package com.telralix.cat.bomxray.java.type

import com.fasterxml.jackson.annotation.JsonIgnore
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.FloatingPointType
import com.telralix.cat.bomxray.skeleton.type.PrimitiveType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport
import com.telralix.cat.bomxray.skeleton.type.TypeTags

@Node(labels = ["Type"])
object JavaFloatType : TypeSupport("float"), JavaType, PrimitiveType, BoxableType, FloatingPointType {
    /**
     * Standard JVM field descriptor for float.
     */
    override val descriptor = "F"

    @get:JsonIgnore
    override val precision = FloatingPointType.Precision.SINGLE

    @get:JsonIgnore
    override val boxType = JavaClassType.of("java/lang/Float")

    @get:JsonIgnore
    override val bits = 32

    init {
        tag(boxType, TypeTags.boxed(this))
        tag(this, TypeTags.PRIMITIVE)
        tag(this, TypeTags.BOXABLE)
    }
}
