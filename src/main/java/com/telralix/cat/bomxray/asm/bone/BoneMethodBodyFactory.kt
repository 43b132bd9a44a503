/*
 * Implements MethodBodyFactory by first building the method's instructions with
 * InstructionsFactory and then converting them with BoneGraphFactory into the Bones graph returned
 * as the method body.
 */
package com.telralix.cat.bomxray.asm.bone

import com.telralix.cat.bomxray.asm.instruction.InstructionsFactory
import com.telralix.cat.bomxray.asm.skeleton.MethodBodyFactory
import com.telralix.cat.bomxray.skeleton.MethodBody
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import org.objectweb.asm.tree.MethodNode
import org.springframework.stereotype.Component

@Component
class BoneMethodBodyFactory(
    private val instructionsFactory: InstructionsFactory,
    private val boneGraphFactory: BoneGraphFactory
    ): MethodBodyFactory {

    override fun apply(klass: SkeletonClass, method: MethodNode): MethodBody {
        val instructions = instructionsFactory.create(klass, method)
        return boneGraphFactory.create(klass, method, instructions)
    }
}
