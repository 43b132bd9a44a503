/*
 * Singleton for the Java char primitive: a character type with JVM descriptor C, 16 bits wide,
 * boxed by java/lang/Character.
 */
package com.telralix.cat.bomxray.java.type

import com.fasterxml.jackson.annotation.JsonIgnore
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.CharacterType
import com.telralix.cat.bomxray.skeleton.type.PrimitiveType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport
import com.telralix.cat.bomxray.skeleton.type.TypeTags

@Node(labels = ["Type"])
object JavaCharType : TypeSupport("char"), JavaType, CharacterType, PrimitiveType, BoxableType {
    override val descriptor = "C"

    @get:JsonIgnore
    override val boxType = JavaClassType.of("java/lang/Character").also { it.tag(TypeTags.boxed(this)) }

    @get:JsonIgnore
    override val bits = 16

    /**
     * Runs after the property initializers and marks the type itself as primitive and boxable.
     */
    init {
        tag(TypeTags.PRIMITIVE)
        tag(TypeTags.BOXABLE)
    }
}
