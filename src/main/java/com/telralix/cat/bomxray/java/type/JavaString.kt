/*
 * Singleton for java/lang/String, a class type that also implements StringType and ReferenceType,
 * with no tags.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.ReferenceType
import com.telralix.cat.bomxray.skeleton.type.StringType

@Node(labels = ["Type"])
object JavaString : JavaClassType("java/lang/String"), JavaType, StringType, ReferenceType
