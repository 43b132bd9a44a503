/*
 * Singleton for the 32-bit signed Java int, paired with its box class java/lang/Integer; the init
 * block tags that class as this type's box and this type as primitive and boxable.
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
object JavaIntType : TypeSupport("int"), JavaType, PrimitiveType, BoxableType, SignedIntegralType {
    override val descriptor = "I"

    @get:JsonIgnore
    override val boxType = JavaClassType.of("java/lang/Integer")

    @get:JsonIgnore
    override val bits = 32

    /**
     * Reads boxType, so it has to stay below that property's declaration.
     */
    init {
        tag(boxType, TypeTags.boxed(this))
        tag(this, TypeTags.PRIMITIVE)
        tag(this, TypeTags.BOXABLE)
    }
}
