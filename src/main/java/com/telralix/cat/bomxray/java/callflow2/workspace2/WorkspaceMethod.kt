/*
 * A converted method with its signature, qualifiers and outgoing calls; owner, name and descriptor
 * are read from the signature on each access.
 */
package com.telralix.cat.bomxray.java.callflow2.workspace2

import com.telralix.cat.bomxray.skeleton.Qualifiers

class WorkspaceMethod(
    val signature: WorkspaceMethodSignature,
    val qualifiers: Qualifiers,
    val invokes: List<WorkspaceMethodCall>
) {
    val owner: WorkspaceClassName get() = signature.owner
    val name: WorkspaceMethodName get() = signature.name
    val descriptor: WorkspaceMethodDescriptor get() = signature.descriptor

    override fun toString() = "$qualifiers $signature"
}
