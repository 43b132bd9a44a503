/*
 * Method member handle; toSignature carries all four fields, qualifiers included, into a
 * MethodSignature.
 */
package com.telralix.cat.bomxray.skeleton

data class MethodHandle(
    override val qualifiers: Qualifiers,
    override val owner: ClassName,
    override val name: MethodName,
    override val descriptor: MethodDescriptor
) : MemberHandle<MethodName, MethodDescriptor> {
    fun toSignature() = MethodSignature(owner, name, descriptor, qualifiers)
}
