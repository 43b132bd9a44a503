/*
 * Selects the non-abstract, non-synthetic methods of classes in the configured namespaces,
 * skipping interface and annotation classes. Visibility is not checked, so private methods are
 * included.
 */
package com.telralix.cat.bomxray.java.callflow2.entrypoint

import com.telralix.cat.bomxray.java.callflow2.workspace2.Workspace2
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod
import com.telralix.cat.bomxray.skeleton.ClassKinds

class ConcreteEntrypointStrategy : NamespaceEntrypointStrategy() {
    override fun create(workspace: Workspace2): Set<WorkspaceMethod> =
        workspace
            .methods(
                classFilter = { cls ->
                    cls.within(namespaces) &&
                        cls.kind !in setOf(ClassKinds.INTERFACE_KIND, ClassKinds.ANNOTATION_KIND)
                },
                methodFilter = { method ->
                    !(method.qualifiers.hasAny("abstract", "synthetic"))
                },
            ).toSet()

    override fun toString() = "CONCRETE$namespaces"
}
