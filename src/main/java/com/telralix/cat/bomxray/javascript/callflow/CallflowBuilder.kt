/*
 * Builds a Callflow from settings assigned as mutable properties on a prototype-scoped bean, so
 * each bean lookup gets its own configuration. Callers set algorithm, workspace and entryPoints,
 * then call build, which dispatches on the algorithm to a call-graph builder and wraps the
 * resulting graph.
 */
package com.telralix.cat.bomxray.javascript.callflow

import com.google.common.base.Stopwatch
import com.telralix.cat.bomxray.javascript.callflow.nba.CallGraphBuilder
import com.telralix.cat.bomxray.javascript.callflow.nba.NbaCallGraphBuilder
import com.telralix.cat.bomxray.javascript.callflow.workspace.Workspace
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceScope
import mu.KotlinLogging
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component
import kotlin.time.Duration

/**
 * Prototype component to build instances of [Callflow].
 */
@Component
@Scope("prototype")
class CallflowBuilder {
    companion object {
        private val log = KotlinLogging.logger {}
    }

    var algorithm: CallflowAlgorithm? = null

    var workspace: Workspace? = null

    /**
     * Seeds to build the callgraph of.
     */
    var entryPoints: Set<WorkspaceScope>? = null

    var concurrencyLimit: Int? = null

    var timeout: Duration? = null

    fun build(): Callflow {
        // Each required property fails with IllegalStateException naming it if still null; the
        // locals give non-null values for the rest of the method.
        val algorithm = checkNotNull(algorithm) { "Algorithm required" }
        val workspace = checkNotNull(workspace) { "Workspace required" }
        val entryPoints = checkNotNull(entryPoints) { "Entrypoints required" }

        log.info { "Building ${algorithm} callflow" }
        // The Stopwatch's toString renders the elapsed time, logged once the graph is built.
        val sw = Stopwatch.createStarted()
        // Only NBA has a builder; ISNBA and SHNBA reach the else branch and throw.
        return when (algorithm) {
            CallflowAlgorithm.NBA -> {
                val builder: CallGraphBuilder = NbaCallGraphBuilder(workspace, entryPoints)
                val callGraph = builder.build()

                Callflow(algorithm, callGraph)
                    .also { log.info { "Callflow built; $sw" } }
            }

            else -> throw IllegalStateException("Not implemented yet: $algorithm")
        }
    }
}
