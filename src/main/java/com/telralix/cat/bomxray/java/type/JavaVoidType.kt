/*
 * Models the Java void type as a single graph node with descriptor "V", paired with the
 * java/lang/Void class as its box type; object initialization tags both sides of that boxing link.
 */
package com.telralix.cat.bomxray.java.type

import com.fasterxml.jackson.annotation.JsonIgnore
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.BoxableType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport
import com.telralix.cat.bomxray.skeleton.type.TypeTags
import com.telralix.cat.bomxray.skeleton.type.UnitType

@Node(labels = ["Type"])
object JavaVoidType : TypeSupport("void"), JavaType, UnitType, BoxableType {

    override val descriptor: String = "V"

    /**
     * Kept out of JSON output; while the object initializes, the Void class is tagged as the boxed
     * form of this type.
     */
    @get:JsonIgnore
    override val boxType: JavaClassType = JavaClassType.of("java/lang/Void").also {
        it.tag(TypeTags.boxed(this))
    }

    init {
        // Runs after the property initializers above, so boxType is already set and tagged.
        this.tag(TypeTags.BOXABLE)
    }
}
