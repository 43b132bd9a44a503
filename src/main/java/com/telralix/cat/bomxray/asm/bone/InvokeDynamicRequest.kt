/*
 * Bundles one invokedynamic call site: the call's name, descriptor, bootstrap handle and bootstrap
 * arguments, plus the issuing frame operation and its values.
 */
package com.telralix.cat.bomxray.asm.bone

import com.telralix.cat.bomxray.asm.instruction.NaryOperationFrameValue
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.value.BoneValue
import com.telralix.cat.bomxray.skeleton.MethodDescriptor
import com.telralix.cat.bomxray.skeleton.MethodHandle
import com.telralix.cat.bomxray.skeleton.MethodName

data class InvokeDynamicRequest(
    val operation: NaryOperationFrameValue,
    val name: MethodName,
    val descriptor: MethodDescriptor,
    val bootstrap: MethodHandle,
    val arguments: List<Any>,
    val values: List<BoneValue>,
) {
    /**
     * Copied from the operation once, when the request is built.
     */
    val label: BoneLabel = operation.label
}
