package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.MethodBody
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import org.objectweb.asm.tree.MethodNode
import java.util.function.BiFunction

/**
 * Builds the [MethodBody] of a method with code of a class.
 */
interface MethodBodyFactory : BiFunction<SkeletonClass, MethodNode, MethodBody>
