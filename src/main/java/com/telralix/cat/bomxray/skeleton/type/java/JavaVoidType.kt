/*
 * Defines the singleton Java void type, which is both the unit type and boxable, with
 * java/lang/Void as its box class.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.fasterxml.jackson.annotation.JsonIgnore
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport
import com.telralix.cat.bomxray.skeleton.type.TypeTags
import com.telralix.cat.bomxray.skeleton.type.UnitType

@Node(labels = ["Type"])
object JavaVoidType : TypeSupport("void", "V"), JavaType, UnitType, BoxableType {
    /**
     * Jackson skips this getter; the box class is tagged as the boxed form of void while the
     * object initializes.
     */
    @get:JsonIgnore
    override val boxType: JavaClassType = JavaClassType.of("java/lang/Void").also {
        it.tag(TypeTags.boxed(JavaVoidType))
    }
    init {
        this.tag(TypeTags.BOXABLE)
    }
}
