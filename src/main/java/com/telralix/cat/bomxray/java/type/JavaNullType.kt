/*
 * Singleton type of the null value, defined by just a name and the descriptor N.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.NullType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport

@Node(labels = ["Type"])
object JavaNullType : TypeSupport("null"), JavaType, NullType {
    override val descriptor = "N"
}
