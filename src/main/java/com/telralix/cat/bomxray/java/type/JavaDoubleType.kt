/*
 * Singleton for the Java primitive double, paired with its box class java/lang/Double; the init
 * block tags that class as the box of this type and tags this type as primitive and boxable.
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
object JavaDoubleType : TypeSupport("double"), JavaType, PrimitiveType, BoxableType, FloatingPointType {
    override val descriptor = "D"

    @get:JsonIgnore
    override val precision = FloatingPointType.Precision.DOUBLE

    @get:JsonIgnore
    override val boxType = JavaClassType.of("java/lang/Double")

    @get:JsonIgnore
    override val bits = 64

    /**
     * Must stay below boxType, which Kotlin initializes in declaration order; placed earlier it
     * would read null.
     */
    init {
        tag(boxType, TypeTags.boxed(this))
        tag(this, TypeTags.PRIMITIVE)
        tag(this, TypeTags.BOXABLE)
    }
}
