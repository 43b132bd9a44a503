/*
 * A singleton for the primitive char type, tagged as primitive and boxable. Its box is a
 * java.lang.Character class type that carries a boxed tag referring back here.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.fasterxml.jackson.annotation.JsonIgnore
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.CharacterType
import com.telralix.cat.bomxray.skeleton.type.PrimitiveType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport
import com.telralix.cat.bomxray.skeleton.type.TypeTags

/**
 * The Java 'char' type (and only 'char').
 */
@Node(labels = ["Type"])
object JavaCharType : TypeSupport(
    name = "char",
    descriptor = "C"
), JavaType, CharacterType, PrimitiveType, BoxableType {
    @get:JsonIgnore
    override val boxType: JavaClassType = JavaClassType
        .of("java/lang/Character").also { it.tag(TypeTags.boxed(this)) }

    /**
     * Sixteen bits, the width of a Java char. Like boxType, it is excluded from JSON output.
     */
    @get:JsonIgnore
    override val bits = 16

    init {
        tag(TypeTags.PRIMITIVE)
        tag(TypeTags.BOXABLE)
    }
}
