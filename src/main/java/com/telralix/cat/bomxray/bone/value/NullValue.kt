package com.telralix.cat.bomxray.bone.value

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.java.JavaNullType

/**
 * The constant null of the given type.
 */
@Node(BoneValue.LABEL)
class NullValue(type: Type = JavaNullType) : BoneValue(BoneValue.Kind.constant, type)
