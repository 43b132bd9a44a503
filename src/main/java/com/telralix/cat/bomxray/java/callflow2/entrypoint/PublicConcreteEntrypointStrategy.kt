/*
 * Narrows the concrete selection to methods qualified public, which excludes protected,
 * package-private and private ones. Interface and annotation classes and classes outside the
 * namespaces are still skipped.
 */
package com.telralix.cat.bomxray.java.callflow2.entrypoint

import com.telralix.cat.bomxray.java.callflow2.workspace2.Workspace2
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod
import com.telralix.cat.bomxray.skeleton.ClassKinds

/**
 * public methods, except abstract or synthetic ones, in non-interface, non-annotation classes in the namespace
 */
class PublicConcreteEntrypointStrategy : NamespaceEntrypointStrategy() {
    override fun create(workspace: Workspace2): Set<WorkspaceMethod> {
        return workspace.methods(
            classFilter = { cls ->
                cls.within(namespaces) &&
                    cls.kind !in setOf(ClassKinds.INTERFACE_KIND, ClassKinds.ANNOTATION_KIND)
            },
            methodFilter = { method ->
                method.qualifiers.hasAny(
                    "public",
                ) &&
                    !(method.qualifiers.hasAny("abstract", "synthetic"))
            },
        ).toSet()
    }

    /**
     * Prints the label followed by the namespace list, e.g. PUBLIC-CONCRETE[com.a].
     */
    override fun toString() = "PUBLIC-CONCRETE$namespaces"
}
