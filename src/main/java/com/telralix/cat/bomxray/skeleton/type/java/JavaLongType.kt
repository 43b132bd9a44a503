/*
 * Describes the JVM primitive long as a singleton type node with descriptor J, 64 bits wide, boxed
 * by java/lang/Long.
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
object JavaLongType: TypeSupport("long", "J"), JavaType, PrimitiveType, BoxableType, SignedIntegralType {

    /**
     * Kept out of Jackson output; the box class is tagged as the boxed form of long.
     */
    @get:JsonIgnore
    override val boxType: JavaClassType = JavaClassType.of("java/lang/Long").also { it.tag(TypeTags.boxed(JavaLongType)) }
    @get:JsonIgnore
    override val bits: Int = 64

    /**
     * Tags make long findable as primitive and boxable, besides the interfaces it implements.
     */
    init {
        tag(TypeTags.PRIMITIVE)
        tag(TypeTags.BOXABLE)
    }

}
