/*
 * Narrows the candidate targets resolved for a call site in the rapid-type style. For virtual and
 * interface invocations it keeps only the signatures whose owner class the workspace reports as
 * instantiated. Every other invoke kind passes the candidates through unchanged.
 */
package com.telralix.cat.bomxray.java.callflow2.rta

import com.telralix.cat.bomxray.java.callflow2.workspace2.Workspace2
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethodCall
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethodSignature
import com.telralix.cat.bomxray.skeleton.InvokeKinds

class RtaMethodCallFilter(
    private val workspace: Workspace2,
) : (WorkspaceMethod, WorkspaceMethodCall, Set<WorkspaceMethodSignature>) -> Set<WorkspaceMethodSignature> {

    override fun invoke(
        caller: WorkspaceMethod,
        invoke: WorkspaceMethodCall,
        methods: Set<WorkspaceMethodSignature>
    ): Set<WorkspaceMethodSignature> =
        when (invoke.kind) {
            // If none of the owners is instantiated, the result is empty, and that call site
            // contributes no targets.
            InvokeKinds.VIRTUAL_KIND, InvokeKinds.INTERFACE_KIND -> methods
                .filterTo(mutableSetOf()) { workspace.isInstantiated(it.owner) }
            else -> methods
        }

}
