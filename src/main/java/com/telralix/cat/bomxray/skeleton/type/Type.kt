package com.telralix.cat.bomxray.skeleton.type

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.tag.Taggable

/**
 * Defines a generic [Type] descriptor entity. JSON records its class, so it is read back as the same type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
interface Type : NodeEntity, Taggable {
    companion object {
        /**
         * Graph label shared by every Type node.
         */
        const val LABEL = "Type"
    }

    /**
     * The author-specific type fully-qualified name.
     */
    val name: String

    /**
     * The JVM descriptor, e.g. "I", "Ljava/lang/String;", "[I" or "(I)V".
     */
    val descriptor: String
}
