package com.telralix.cat.bomxray.bone.value

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type

/**
 * The constant null of the given type.
 */
@Node(BoneValue.LABEL)
class NullValue(type: Type) : BoneValue(BoneValue.Kind.constant, type)
