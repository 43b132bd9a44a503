/*
 * Finds which query signatures are reachable by comparing them with signatures generated for the
 * function scopes behind the call graph's dependency nodes. Each dependency node's scope id is
 * looked up in the workspace and non-function scopes are skipped. A generator built from the
 * workspace scopes turns each remaining function scope into signatures. The match option then
 * chooses exact or relaxed comparison.
 */
package com.telralix.cat.bomxray.javascript.callflow.match

import com.telralix.cat.bomxray.javascript.callflow.Callflow
import com.telralix.cat.bomxray.javascript.callflow.signature.Signature
import com.telralix.cat.bomxray.javascript.callflow.signature.SignatureGeneratorFactory
import com.telralix.cat.bomxray.javascript.callflow.workspace.FunctionScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.Workspace
import jakarta.inject.Inject
import mu.KotlinLogging
import org.springframework.stereotype.Component

@Component
class ScopeMatcher(@Inject private val signatureGeneratorFactory: SignatureGeneratorFactory): SignatureMatcher {

    companion object {
        private val log = KotlinLogging.logger {}
    }

    override fun match(
        query: Set<Signature>,
        workspace: Workspace,
        callflow: Callflow,
        matchOption: SignatureMatchOption,
    ): Set<Signature> {

        val nodesInCallGraph = callflow.callGraph.nodes()

        val signatureGenerator = signatureGeneratorFactory.create(workspace.scopes)

        // Only dependency nodes contribute, and a scope may yield several signatures; duplicates
        // are harmless because the list is only searched.
        val candidates = nodesInCallGraph.filter { it.dependency }
            .map { workspace.findScope(it.scopeId) }
            .filterIsInstance<FunctionScope>()
            .flatMap { signatureGenerator.functionSignature(it) }

        val foundByScope = query.filter {
            // Relaxed example with x and y anonymous: query path [x, f] matches candidate [y, f]
            // but not [y, g], nor [z, f] with z named.
            when(matchOption) {

                // Relies on Signature equality; candidates is a list, so each query signature
                // costs a linear scan.
                SignatureMatchOption.SCOPE_EXACT -> candidates.contains(it)

                // non-empty paths of equal length match when every level is equal,
                // or both levels are anonymous at any level but the last
                SignatureMatchOption.SCOPE_RELAX_ANONYMOUS ->
                    candidates.any { c ->
                        c.path.size == it.path.size && it.path.isNotEmpty() && it.path.indices.all { i ->
                            it.path[i] == c.path[i] || (i < it.path.lastIndex && it.path[i].isAnonymous() && c.path[i].isAnonymous())
                        }
                    }
            }
        }.toSet()

        // Unlike the name matcher, anonymous query signatures are not excluded here.
        log.info { "Found ${foundByScope.size} reachable out of ${query.size} query signatures using $matchOption option" }

        if (log.isDebugEnabled) {
            foundByScope.forEach { log.debug { "  $it" } }
        }

        return foundByScope
    }

}
