/*
 * Defines the Annotation-labelled graph node. As a data class, two annotations with the same type
 * name are equal.
 */
package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode

/**
 * Graph node for an annotation on a class, field or method; name is the annotation type.
 */
@Node(SkeletonAnnotation.LABEL)
data class SkeletonAnnotation(
    val name: ClassName
) : SkeletonNode() {
    companion object {
        const val LABEL = "Annotation"
    }
}
