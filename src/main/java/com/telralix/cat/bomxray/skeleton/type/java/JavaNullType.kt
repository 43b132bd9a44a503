/*
 * Singleton type of the null literal, which the compatibility resolver pairs with boxable and
 * reference types.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.NullType
import com.telralix.cat.bomxray.skeleton.type.TypeSupport

@Node(labels = ["Type"])
object JavaNullType : TypeSupport("null", "N"), JavaType, NullType
