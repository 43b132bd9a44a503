/*
 * Builds the lookup tables a SignatureGenerator needs in one pass over a flat list of workspace
 * scopes. Each scope's bindings record a name under the scope id they point to, in both name
 * multimaps. Function and class scopes also add their own name, but only to the general multimap,
 * so the bound multimap holds binding names alone. Function scopes also get the signature path of
 * their nearest enclosing module.
 */
package com.telralix.cat.bomxray.javascript.callflow.signature

import com.google.common.collect.HashMultimap
import com.telralix.cat.bomxray.javascript.callflow.workspace.ClassScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.FunctionScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.ModuleScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.NamedScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.ScopeId
import com.telralix.cat.bomxray.javascript.callflow.workspace.ScopeName
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceScope
import org.springframework.stereotype.Component

/**
 * Factory for creating [SignatureGenerator] instances.
 */
@Component
class SignatureGeneratorFactory
{
    /**
     * Creates a new [SignatureGenerator] based on a list of [WorkspaceScope].
     */
    fun create(scopes: List<WorkspaceScope>): SignatureGenerator
    {
        // associateBy keeps the last scope when two share an id.
        val lookupScope = scopes.associateBy { it.id }

        // HashMultimap keeps a set per key, so the same name bound twice to one id is stored once.
        val namesLookup = HashMultimap.create<ScopeId, ScopeName>()
        val boundNamesLookup = HashMultimap.create<ScopeId, ScopeName>()
        val functionToFilename = HashMap<ScopeId, String>()

        scopes.forEach { scope ->
            // determine variables in scope (i.e., anything in 'binding')

            scope.binding.forEach { (name, id) ->
                val identifier = NamedScope.create(name)
                namesLookup.put(id, identifier)
                boundNamesLookup.put(id, identifier)
            }

            when (scope)
            {
                is FunctionScope ->
                {
                    namesLookup.put(scope.id, scope.name)

                    val filename = functionFilename(lookupScope, scope)
                    // A function with no module among its ancestors gets no filename entry.
                    if (filename != null)
                    {
                        functionToFilename[scope.id] = filename
                    }
                }

                is ClassScope ->
                {
                    namesLookup.put(scope.id, scope.name)
                }

                else -> {}
            }
        }

        return SignatureGenerator(
            scopes,
            lookupScope,
            namesLookup,
            boundNamesLookup,
            functionToFilename,
        )
    }

    private fun functionFilename(lookupScope: Map<ScopeId, WorkspaceScope>, scopeIn: FunctionScope): String? =
        scopeIn.parentId.let { parentId ->
            var scopeId = parentId
            while (scopeId != null)
            {
                // getValue throws NoSuchElementException if a parent id is not among the given
                // scopes. For a chain function → block → module M, the walk skips the block and
                // returns M's signaturePath.
                when (val scope = lookupScope.getValue(scopeId))
                {
                    is ModuleScope -> return scope.signaturePath.toString()
                    else -> scopeId = scope.parentId
                }
            }

            null
        }
}
