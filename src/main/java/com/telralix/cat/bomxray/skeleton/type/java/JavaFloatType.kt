/*
 * A singleton for the primitive float type, tagged as primitive and boxable. It reports 32 bits
 * with single precision, and it is paired with a java.lang.Float class type whose boxed tag refers
 * back to this object.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.fasterxml.jackson.annotation.JsonIgnore
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.FloatingPointType
import com.telralix.cat.bomxray.skeleton.type.PrimitiveType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport
import com.telralix.cat.bomxray.skeleton.type.TypeTags

/**
 * The Java 'float' type (and only 'float').
 */
@Node(labels = ["Type"])
object JavaFloatType : TypeSupport(
    name = "float",
    descriptor = "F"
), JavaType, PrimitiveType, BoxableType, FloatingPointType {
    /**
     * Single precision, consistent with the 32 bits declared below.
     */
    @get:JsonIgnore
    override val precision: FloatingPointType.Precision
        get() = FloatingPointType.Precision.SINGLE

    /**
     * Created once at object initialization and tagged as the box of this type. The of call
     * converts the slashes, giving the name java.lang.Float.
     */
    @get:JsonIgnore
    override val boxType: JavaClassType = JavaClassType
        .of("java/lang/Float").also { it.tag(TypeTags.boxed(this)) }

    @get:JsonIgnore
    override val bits = 32

    init {
        tag(TypeTags.PRIMITIVE)
        tag(TypeTags.BOXABLE)
    }
}
