package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.SkeletonClass
import org.objectweb.asm.tree.ClassNode
import java.util.function.Function

/**
 * Converts a [ClassNode] into a [SkeletonClass] with its fields and methods.
 */
interface ClassFactory : Function<ClassNode, SkeletonClass>
