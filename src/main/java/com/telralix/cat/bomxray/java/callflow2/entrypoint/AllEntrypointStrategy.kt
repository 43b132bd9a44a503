/*
 * Selects every method, with no qualifier test at all, from classes in the configured namespaces
 * that are neither interfaces nor annotations, and returns them as a set.
 */
package com.telralix.cat.bomxray.java.callflow2.entrypoint

import com.telralix.cat.bomxray.java.callflow2.workspace2.Workspace2
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod
import com.telralix.cat.bomxray.skeleton.ClassKinds

/**
 * all methods in non-interface, non-annotation classes in the namespace
 */
class AllEntrypointStrategy : NamespaceEntrypointStrategy() {
    override fun create(workspace: Workspace2) = workspace
        .methods(
            classFilter = { cls ->
                cls.within(namespaces) && cls.kind !in setOf(ClassKinds.INTERFACE_KIND, ClassKinds.ANNOTATION_KIND)
            },
            methodFilter = { true },
        )
        .toSet()

    override fun toString() = "ALL$namespaces"
}
