/*
 * A singleton for the primitive boolean type, tagged as primitive and boxable. It is paired with a
 * java.lang.Boolean class type that carries a boxed tag pointing back to this object.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.fasterxml.jackson.annotation.JsonIgnore
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.BooleanType
import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.PrimitiveType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport
import com.telralix.cat.bomxray.skeleton.type.TypeTags

/**
 * The Java 'boolean' type (and only 'boolean').
 */
@Node(labels = ["Type"])
object JavaBooleanType : TypeSupport(
    name = "boolean",
    descriptor = "Z"
), JavaType, BooleanType, PrimitiveType, BoxableType {
    /**
     * Built once when the object initializes, from an internal name. Its name is therefore
     * java.lang.Boolean and its descriptor is Ljava/lang/Boolean;.
     */
    @get:JsonIgnore
    override val boxType: JavaClassType = JavaClassType
        .of("java/lang/Boolean").also { it.tag(TypeTags.boxed(this)) }

    @get:JsonIgnore
    override val bits = 1

    init {
        tag(TypeTags.PRIMITIVE)
        tag(TypeTags.BOXABLE)
    }
}
