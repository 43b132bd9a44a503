/*
 * A graph node holding the classes read from one container; the collection is mutable so classes
 * can be added after construction. toString shows only the id, keeping class lists out of the
 * output.
 */
package com.telralix.cat.bomxray.container

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode

/**
 * The classes read from one [Container], under its id.
 */
@Node(labels = [SkeletonContainer.LABEL])
class SkeletonContainer(
    val id: String,
    val classes: MutableCollection<SkeletonClass> = mutableListOf()
) : SkeletonNode() {
    override fun toString(): String = "${javaClass.simpleName}(id=$id)"

    companion object {
        const val LABEL = "Container"
    }
}
