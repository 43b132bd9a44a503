package com.telralix.cat.bomxray.bone.value

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.Type

/**
 * A value of kind [BoneValue.Kind.reference].
 */
@Node(BoneValue.LABEL)
class ReferenceValue(type: Type): BoneValue(BoneValue.Kind.reference, type)
