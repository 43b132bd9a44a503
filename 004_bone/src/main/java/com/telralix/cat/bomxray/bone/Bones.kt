package com.telralix.cat.bomxray.bone

import com.telralix.cat.bomxray.skeleton.SkeletonMethod

/**
 * Casts the stored body to Bones; null body yields null, other types throw.
 */
val SkeletonMethod.bonesOrNull: Bones?
    get() = body?.get() as Bones?

val SkeletonMethod.bones: Bones
    get() = bonesOrNull!!
