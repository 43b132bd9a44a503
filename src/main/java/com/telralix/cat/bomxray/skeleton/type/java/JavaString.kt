/*
 * Singleton for java/lang/String as the string type; because it is a ReferenceType, pairing it
 * with null resolves as nullable.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.ReferenceType
import com.telralix.cat.bomxray.skeleton.type.StringType

@Node(labels = ["Type"])
object JavaString : JavaClassType("java/lang/String"), JavaType, StringType, ReferenceType {
}
