/*
 * Indexes scopes and their graph for lookup by id, module and name, and for walking to descendants
 * and parents. Indexes are built at construction; entry points are computed lazily on first use.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

import com.google.common.collect.HashMultimap
import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.common.InternalAccessible
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.reachableSet
import com.telralix.cat.bomxray.javascript.callflow.project.ProjectPackage

class Workspace(
    val scopes: List<WorkspaceScope>,
    @InternalAccessible
    val scopeGraph: Graph<WorkspaceScope, EndpointPair<WorkspaceScope>>,
    val projectPackage: ProjectPackage? = null
) {
    val scopeCount = scopes.size
    private val idScopes = scopes.associateBy { it.id }
    private val idModules = scopes.filterIsInstance<ModuleScope>().associateBy { it.moduleId }
    /**
     * A scope gathers its own name, if it has one, plus every name another scope binds to it; the
     * set semantics drop repeated pairs.
     */
    private val scopeNames: HashMultimap<WorkspaceScope, ScopeName> = HashMultimap.create<WorkspaceScope, ScopeName>().apply {
        scopes.forEach { scope ->
            if (scope is WorkspaceScope.HasName) {
                put(scope, scope.name)
            }
            // Bindings to ids absent from this workspace are skipped.
            scope.binding.forEach { (name, scopeId) ->
                idScopes[scopeId]?.let { put(it, NamedScope.create(name)) }
            }
        }
    }
    /**
     * Inverse of scopeNames, so one name can map to several scopes.
     */
    private val nameScopes: HashMultimap<ScopeName, WorkspaceScope> = HashMultimap.create<ScopeName, WorkspaceScope>().apply {
        scopeNames.entries().forEach { (scope, name) -> put(name, scope)}
    }

    fun findScope(scopeId: ScopeId): WorkspaceScope? = idScopes[scopeId]
    /**
     * Returns an empty set, not null, for a scope with no names.
     */
    fun findScopeNames(scope: WorkspaceScope): Set<ScopeName> = scopeNames[scope]
    fun findScopesByName(name: ScopeName): Set<WorkspaceScope> = nameScopes[name]
    fun findModuleScope(moduleId: ModuleId): ModuleScope = checkNotNull(idModules[moduleId]) {
        "Missing module with moduleId: $moduleId"
    }
    /**
     * Resolves the scope by id first; a scope from outside this workspace yields a null module id
     * and fails the check.
     */
    fun findModuleScope(scope: WorkspaceScope): ModuleScope {
        val idScope = findScope(scope.id)
        val moduleId = idScope?.moduleId
        return checkNotNull(idModules[moduleId]) {
            "Missing module with moduleId: $moduleId containing scopeId: $idScope"
        }
    }

    /**
     * Throws if the module scope has no name.
     */
    fun findModuleName(target: WorkspaceScope): ScopeName =
        findScopeNames(findModuleScope(target.moduleId)).first()

    fun descendentsOf(scope: WorkspaceScope): Sequence<WorkspaceScope> =
        reachableSet(scopeGraph, scope, false).asSequence()

    fun parentOf(scope: WorkspaceScope): WorkspaceScope {
        val parentId = scope.parentId
        require(parentId != null)
        // Throws if the parent id is not indexed here.
        return idScopes.getValue(parentId)
    }

    /** Application modules together with every scope reachable from them. */
    val entryPoints: Set<WorkspaceScope> by lazy {
        // Set union removes scopes reachable from more than one application module.
        mutableSetOf<WorkspaceScope>().also { entryPoints ->
            scopes.filterIsInstance<ModuleScope>().filter { it.application }
                .forEach { entryModule ->
                    entryPoints.add(entryModule)
                    entryPoints.addAll(descendentsOf(entryModule))
                }
        }
    }
}
