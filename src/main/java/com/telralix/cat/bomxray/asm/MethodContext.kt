/*
 * Holds the method being analysed together with its resolved declaring type, parameter types and
 * return type. It gives the ASM analyzer's instruction indices access to the instruction nodes.
 */
package com.telralix.cat.bomxray.asm

import com.telralix.cat.bomxray.skeleton.type.Type
import org.objectweb.asm.Opcodes
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.MethodNode

/**
 * The method under analysis with its declaring [type], declared [parameters] (without `this`) and [returnType].
 */
data class MethodContext(
    val type: Type,
    val method: MethodNode,
    val parameters: List<Type>,
    val returnType: Type,
) {
    /**
     * declaringClass and returns are other names for type and returnType.
     */
    val declaringClass: Type get() = type

    val returns: Type get() = returnType

    /**
     * For example, access 0x0009 (public static) gives 0x0009 and 0x0008 = 8, so the method is
     * static and local slot 0 holds no this.
     */
    val isStatic: Boolean get() = (method.access and Opcodes.ACC_STATIC) != 0

    /**
     * The instruction at the [index] of the method's instruction list, the index the ASM analyzer reports.
     */
    fun getInstruction(index: Int): AbstractInsnNode = method.instructions.get(index)
}
