/*
 * Finds which query signatures are reachable by function name alone: a named signature counts as
 * found when some dependency node in the callflow's call graph lists that name. The match option
 * is only logged, not used.
 */
package com.telralix.cat.bomxray.javascript.callflow.match

import com.telralix.cat.bomxray.javascript.callflow.Callflow
import com.telralix.cat.bomxray.javascript.callflow.signature.Signature
import com.telralix.cat.bomxray.javascript.callflow.workspace.Workspace
import mu.KotlinLogging
import org.springframework.stereotype.Component

@Component
class NameMatcher: SignatureMatcher {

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

        // Signatures with an anonymous function name are dropped before matching and appear only
        // in the ignored count of the log line.
        val namedSignatureSinks = query.filterNot { it.functionName.isAnonymous() }
        // Example: for a query {a, b, x} with x anonymous, where only a appears among a dependency
        // node's names, the result is {a}.
        val found = namedSignatureSinks.filter { signature ->
            nodesInCallGraph.any { it.dependency && it.names.contains(signature.functionName) }
        }.toSet()

        log.info { "Found ${found.size} reachable out of ${query.size} signatures using $matchOption option; ${query.size - namedSignatureSinks.size} anonymous signatures were ignored" }

        if (log.isDebugEnabled) {
            found.forEach { log.debug { "  $it" } }
        }

        return found
    }

}
