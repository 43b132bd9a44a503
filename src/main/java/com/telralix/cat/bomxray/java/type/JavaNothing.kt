/*
 * Singleton Java nothing type, built as a class type that also implements NothingType.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.NothingType

@Node(labels = ["Type"])
object JavaNothing : JavaClassType("%nothing"), JavaType, NothingType
