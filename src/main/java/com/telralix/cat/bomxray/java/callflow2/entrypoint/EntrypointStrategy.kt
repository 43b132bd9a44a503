/*
 * Contract for strategies that pick, from a given Workspace2, the set of methods to treat as
 * entrypoints.
 */
package com.telralix.cat.bomxray.java.callflow2.entrypoint

import com.telralix.cat.bomxray.java.callflow2.workspace2.Workspace2
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod

interface EntrypointStrategy {
    fun create(
        workspace: Workspace2,
    ): Set<WorkspaceMethod>
}
