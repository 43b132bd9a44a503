/*
 * Builds slash-separated signatures for function scopes by walking up their parent scopes through
 * the lookup maps. generateAll goes through every scope and records each function under its own
 * name and under every binding name that points to it. functionSignature does the same for a
 * single function and parses the results back into Signature objects. Both rely on
 * createSignature, which joins the ancestor name paths from visitParent with the function's final
 * name.
 */
package com.telralix.cat.bomxray.javascript.callflow.signature

import com.google.common.collect.HashMultimap
import com.telralix.cat.bomxray.javascript.callflow.workspace.FunctionScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.NamedScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.ScopeId
import com.telralix.cat.bomxray.javascript.callflow.workspace.ScopeName
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceScope

class SignatureGenerator(
    val scopes: List<WorkspaceScope>,
    val lookupScope: Map<ScopeId, WorkspaceScope>,
    val namesLookup: HashMultimap<ScopeId, ScopeName>,
    val boundNamesLookup: HashMultimap<ScopeId, ScopeName>,
    val functionToFilename: Map<ScopeId, String>
) {
    fun generateAll(): Set<ExportSignature> {
        fun functionScopeHasBindingName(functionScope: FunctionScope) = boundNamesLookup[functionScope.id].size > 0

        // A LinkedHashSet keeps first-insertion order and drops duplicates; equality also compares
        // filename, line and column.
        val result = LinkedHashSet<ExportSignature>()
        scopes.forEach { scope ->
            if (scope is FunctionScope) {
                // Anonymous functions that have a bound name are skipped here, because the binding
                // loop below records them under that name.
                if (!scope.name.isAnonymous() || !functionScopeHasBindingName(scope)) {
                    result += createSignature(scope)
                }
            }

            scope.binding.forEach { (name, value) ->
                val destination = lookupScope.getValue(value)
                if (destination is FunctionScope) {
                    result += createSignature(destination, NamedScope.create(name))
                }
            }
        }
        return result
    }

    /**
     * From a FunctionScope, find all nice signatures that can be used to lookup the FunctionScope in a binding inside
     * the lookup map
     */
    fun functionSignature(functionScope: FunctionScope): Set<Signature> = (
        lookupScope[functionScope.parentId]?.let { parent ->
            parent.binding
                .filter { (_, value) -> value == functionScope.id }
                .map { (name, _) ->
                    createSignature(functionScope, NamedScope.create(name))
                }
        } ?: listOf()
    ).flatten().let { bindingSignatures ->
        bindingSignatures + createSignature(functionScope, functionScope.name)
    }.map { signature ->
        Signature.create(signature.signature)
    }.toSet()

    /**
     * Returns one ExportSignature per ancestor path. The file name and location are null when they
     * are missing from the maps.
     */
    private fun createSignature(functionScope: FunctionScope, name: ScopeName = functionScope.name): List<ExportSignature> {
        val parentPaths = visitParent(functionScope).let {
            // A function with no named ancestors still needs one path, so an empty prefix is used
            // and the signature is just "name()".
            if (it.isEmpty()) {
                listOf(emptyList())
            } else {
                it
            }
        }

        return parentPaths
            .map { path ->
                ExportSignature(
                    Signature(path + listOf(name)).toString(),
                    functionToFilename[functionScope.id],
                    functionScope.location?.line,
                    functionScope.location?.column
                )
            }
    }

    /**
     * Collects every name path from the outermost named ancestor down to the direct parent. For
     * the parent it uses namesLookup, keeping only non-anonymous names when there are any.
     */
    private fun visitParent(scope: WorkspaceScope): List<List<ScopeName>> {
        val parent = scope.parentId?.let {
            lookupScope.getValue(it)
        }

        return parent?.let { p ->
            val names = namesLookup[p.id]
            // Prefer named scopes; fall back to all names only when every one is anonymous
            val filteredNames = if (names.any { !it.isAnonymous() }) names.filter { !it.isAnonymous() } else names
            // A parent with no names adds no level, so the walk continues to the grandparent.
            if (filteredNames.isEmpty()) {
                visitParent(p)
            } else {
                val parentSignatures = visitParent(p)
                // If nothing above the parent has a name, each of the parent's names becomes a
                // path on its own.
                if (parentSignatures.isEmpty()) {
                    filteredNames.map { listOf(it) }
                } else {
                    val parentBranch = visitParent(p)
                    val nameBranch = filteredNames

                    // Each ancestor path is paired with each parent name, and the name is
                    // appended. For example, paths [[A]] with names b and c give [A, b] and [A,
                    // c].
                    cartesianProduct(parentBranch, nameBranch)
                        .map { e ->
                            e.first + e.second
                        }
                }
            }
        } ?: listOf()

    }
}
