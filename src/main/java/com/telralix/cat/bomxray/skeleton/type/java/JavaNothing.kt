/*
 * Singleton nothing type, built as a class type named %nothing.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.NothingType

@Node(labels = ["Type"])
object JavaNothing : JavaClassType("%nothing"), JavaType, NothingType
