/*
 * Describes the JVM primitive short as a singleton type node with descriptor S, 16 bits wide,
 * boxed by java/lang/Short.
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

@Node(labels = ["Type"])
object JavaShortType: TypeSupport("short", "S"), JavaType, PrimitiveType, BoxableType, SignedIntegralType {

    /**
     * Kept out of Jackson output; the box class is tagged as the boxed form of short.
     */
    @get:JsonIgnore
    override val boxType: JavaClassType = JavaClassType.of("java/lang/Short").also { it.tag(TypeTags.boxed(JavaShortType)) }
    @get:JsonIgnore
    override val bits: Int = 16

    /**
     * Tags make short findable as primitive and boxable, besides the interfaces it implements.
     */
    init {
        tag(TypeTags.PRIMITIVE)
        tag(TypeTags.BOXABLE)
    }

}
