/*
 * Collects entry-point methods from a workspace using an entry predicate and a method predicate,
 * both read when build runs.
 */
package com.telralix.cat.bomxray.callgraph

import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import com.telralix.cat.bomxray.workspace.Workspace
import com.telralix.cat.bomxray.workspace.WorkspaceEntry

class EntrypointBuilder(
    private var workspace: Workspace
) {
    /**
     * Function to select workspace entries.
     *
     * @see Workspace.findEntries
     */
    var entries: (WorkspaceEntry) -> Boolean = { true }

    /**
     * Function to select methods.
     */
    var methods: (SkeletonMethod) -> Boolean = { true }

    /**
     * The set keeps a method only once if several entries return it.
     */
    fun build(): Set<SkeletonMethod> = buildSet {
        for (entry in workspace.findEntries(entries)) {
            addAll(entry.findMethods(methods))
        }
    }
}
