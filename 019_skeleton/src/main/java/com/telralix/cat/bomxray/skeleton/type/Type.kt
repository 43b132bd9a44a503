package com.telralix.cat.bomxray.skeleton.type

import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.tag.Taggable

/**
 * Defines a generic [Type] descriptor entity.
 */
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
}
