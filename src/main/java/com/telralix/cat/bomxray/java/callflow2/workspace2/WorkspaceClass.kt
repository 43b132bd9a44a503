package com.telralix.cat.bomxray.java.callflow2.workspace2

import com.telralix.cat.bomxray.skeleton.ClassKind
import com.telralix.cat.bomxray.skeleton.Qualifiers

/**
 * The extends and implements lists hold direct supertypes only. The transitive closures live in
 * allExtends and allImplements.
 */
class WorkspaceClass(
    val kind: ClassKind,
    val name: WorkspaceClassName,
    val qualifiers: Qualifiers,
    val extends: List<WorkspaceClassName>,
    val implements: List<WorkspaceClassName>,
    val methods: List<WorkspaceMethod>,
) {

    /** Mutable field, set after construction; all classes extended directly or indirectly */
    var allExtends: List<WorkspaceClassName> = emptyList()

    /** Mutable field, set after construction; all interfaces implemented directly or indirectly */
    var allImplements: List<WorkspaceClassName> = emptyList()


    /**
     * The output reads as qualifiers, then the kind name, then the class name, separated by single
     * spaces.
     */
    override fun toString() = "$qualifiers ${kind.name} $name"

}
