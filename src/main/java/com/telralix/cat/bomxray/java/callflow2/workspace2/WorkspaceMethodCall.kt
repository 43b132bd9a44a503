/*
 * One outgoing call, holding its invoke kind and target signature, printed as the kind name
 * followed by the signature.
 */
package com.telralix.cat.bomxray.java.callflow2.workspace2

import com.telralix.cat.bomxray.skeleton.InvokeKind

data class WorkspaceMethodCall(val kind: InvokeKind, val signature: WorkspaceMethodSignature) {
    override fun toString() = "${kind.name} $signature"
}
