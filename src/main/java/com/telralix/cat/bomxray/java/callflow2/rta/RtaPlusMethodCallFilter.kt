/*
 * Filters the candidate targets of a call site in the rapid-type style, and adds inherited
 * implementations that the plain owner check would miss. Only virtual and interface calls are
 * filtered. The filter works out which classes are assignable to the declared owner of the call
 * and which of those are instantiated. It then either takes the closest non-abstract
 * implementation for a call whose target method is missing, or keeps the instantiated owners and
 * fills in instantiated compatible classes through their lineage.
 */
package com.telralix.cat.bomxray.java.callflow2.rta

import com.telralix.cat.bomxray.java.callflow2.workspace2.Workspace2
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceClass
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethodCall
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethodSignature
import com.telralix.cat.bomxray.skeleton.InvokeKinds

class RtaPlusMethodCallFilter(
    private val workspace: Workspace2,
) : (WorkspaceMethod, WorkspaceMethodCall, Set<WorkspaceMethodSignature>) -> Set<WorkspaceMethodSignature> {

    override fun invoke(
        caller: WorkspaceMethod,
        invoke: WorkspaceMethodCall,
        methods: Set<WorkspaceMethodSignature>
    ): Set<WorkspaceMethodSignature> {
        when (invoke.kind) {
            InvokeKinds.VIRTUAL_KIND, InvokeKinds.INTERFACE_KIND -> Unit // do nothing
            else -> return methods
        }
        // Holds the names of the classes the workspace considers assignable to the declared owner
        // of the call; the later instantiation checks work on these names.
        val compatibleClasses = workspace.assignableTo(invoke.signature.owner).map { it.name }.toSet()

        val atLeastOneCompatibleClassIsInstantiated = compatibleClasses.any { workspace.isInstantiated(it) }


        val targets = mutableSetOf<WorkspaceMethodSignature>()
        // This holds when resolution gave back only the call's own signature and the workspace has
        // no method for it; the substitute then comes from the lineage of the declared owner.
        val singleMethodTargetMissing = methods.size == 1 && methods.first() == invoke.signature && workspace.methodOrNull(invoke.signature) == null
        if (singleMethodTargetMissing && atLeastOneCompatibleClassIsInstantiated) {
            // add closest implementation if the called method is missing from workspace
            workspace.classOrNull(invoke.signature.owner)?.let { wc ->
                closestInLineage(invoke.signature, wc)?.let { targets.add(it) }
            }
        } else {
            // add methods in classes that appear in instantiated classes
            methods.forEach {
                if (workspace.isInstantiated(it.owner))
                    targets.add(it)
            }

            // for class hierarchies where implementation is resolved elsewhere (for ex. in a superclass)
            val classesContainingTargets = methods.mapTo(mutableSetOf()) { it.owner }
            // Take an instantiated class C that is compatible with A.run but owns no candidate.
            // For C, the first matching non-abstract run in its lineage is added, so
            // implementations inherited from a superclass still count.
            val instantiatedCompatible = compatibleClasses.filter { c -> workspace.isInstantiated(c) }
            (instantiatedCompatible - classesContainingTargets).forEach {
                workspace.classOrNull(it)?.let { wc ->
                    closestInLineage(invoke.signature, wc)?.let { targets.add(it) }
                }
            }
        }

        return targets
    }

    private fun closestInLineage(signature: WorkspaceMethodSignature, klass: WorkspaceClass): WorkspaceMethodSignature? {
        // Superclasses come first, then interfaces. The result is the first lineage class holding
        // a method with the same name and descriptor that passes missingAll("abstract"), so name
        // and descriptor must both match. It is null when no such method exists.
        val lineage = workspace.supersOf(klass.name) + workspace.interfacesOf(klass.name)
        val method = lineage.mapNotNull { cls ->
            cls.methods.firstOrNull { m ->
                m.name == signature.name &&
                        m.descriptor == signature.descriptor &&
                        m.qualifiers.missingAll("abstract")
            }
        }.firstOrNull()
        return method?.signature
    }

}
