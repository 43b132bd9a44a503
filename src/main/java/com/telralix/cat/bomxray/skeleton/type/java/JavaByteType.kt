/*
 * A singleton for the primitive byte type, tagged as primitive and boxable. It is linked to a
 * java.lang.Byte class type whose boxed tag refers back to this object.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.fasterxml.jackson.annotation.JsonIgnore
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.PrimitiveType
import com.telralix.cat.bomxray.skeleton.type.SignedIntegralType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport
import com.telralix.cat.bomxray.skeleton.type.TypeTags

/**
 * The Java 'byte' type (and only 'byte').
 */
@Node(labels = ["Type"])
object JavaByteType : TypeSupport(
    name = "byte",
    descriptor = "B"
), JavaType, PrimitiveType, BoxableType, SignedIntegralType {
    /**
     * Created once at object initialization. The of call converts the slashes, giving the name
     * java.lang.Byte.
     */
    @get:JsonIgnore
    override val boxType: JavaClassType = JavaClassType
        .of("java/lang/Byte").also { it.tag(TypeTags.boxed(this)) }

    @get:JsonIgnore
    override val bits = 8

    init {
        tag(TypeTags.PRIMITIVE)
        tag(TypeTags.BOXABLE)
    }
}
