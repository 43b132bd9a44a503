/*
 * A singleton for the primitive int type, tagged as primitive and boxable. It is linked to a
 * java.lang.Integer class type whose boxed tag refers back to this object.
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
 * The Java 'int' type (and only 'int').
 */
@Node(labels = ["Type"])
object JavaIntType : TypeSupport(
    name = "int",
    descriptor = "I"
), JavaType, PrimitiveType, BoxableType, SignedIntegralType {
    /**
     * Created once at object initialization from an internal name. The resulting name is
     * java.lang.Integer and the descriptor is Ljava/lang/Integer;.
     */
    @get:JsonIgnore
    override val boxType: JavaClassType = JavaClassType
        .of("java/lang/Integer").also { it.tag(TypeTags.boxed(this)) }

    @get:JsonIgnore
    override val bits = 32

    init {
        tag(TypeTags.PRIMITIVE)
        tag(TypeTags.BOXABLE)
    }
}
