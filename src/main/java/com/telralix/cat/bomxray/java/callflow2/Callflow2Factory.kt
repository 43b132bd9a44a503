/*
 * Builds a call graph from a workspace and a set of entry-point methods, and wraps it in a
 * Callflow2 together with the algorithm and the entry-point signatures. Every algorithm uses the
 * same class-hierarchy builder; RTA and RTA_PLUS only attach a different method-call filter to it.
 * The optional concurrency limit and timeout held on the factory are copied onto the builder just
 * before build, so they must be set before create is called.
 */
package com.telralix.cat.bomxray.java.callflow2

import com.google.common.base.Stopwatch
import com.telralix.cat.bomxray.java.callflow2.cha.ChaCallGraphBuilder
import com.telralix.cat.bomxray.java.callflow2.rta.RtaMethodCallFilter
import com.telralix.cat.bomxray.java.callflow2.rta.RtaPlusMethodCallFilter
import com.telralix.cat.bomxray.java.callflow2.workspace2.Workspace2
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod
import mu.KotlinLogging
import org.springframework.stereotype.Component
import kotlin.time.Duration

@Component
class Callflow2Factory {

    companion object {
        private val log = KotlinLogging.logger { }
    }

    /**
     * Null leaves the builder's own setting in place; create copies over only a non-null value.
     */
    var concurrencyLimit: Int? = null

    var timeout: Duration? = null

    fun create(
        algorithm: CallflowAlgorithm,
        workspace: Workspace2,
        entryPoints: Set<WorkspaceMethod>
    ):Callflow2 {
        log.info { "Building $algorithm callflow with ${entryPoints.size} entry-points" }
        val watch = Stopwatch.createStarted()

        val builder = when (algorithm) {
            CallflowAlgorithm.CHA -> ChaCallGraphBuilder(workspace = workspace, entryPoints = entryPoints)
            CallflowAlgorithm.RTA -> ChaCallGraphBuilder(workspace = workspace, entryPoints = entryPoints).apply {
                methodCallFilter = RtaMethodCallFilter(workspace)
            }
            CallflowAlgorithm.RTA_PLUS -> ChaCallGraphBuilder(workspace = workspace, entryPoints = entryPoints).apply {
                methodCallFilter = RtaPlusMethodCallFilter(workspace)
            }
        }

        concurrencyLimit?.let {
            builder.concurrencyLimit = it
            log.info { "Concurrency-limit: $it" }
        }

        timeout?.let {
            builder.timeout = it
            log.info { "Timeout ${it.toString()}" }
        }

        val graph = builder.build()
        val result = Callflow2(algorithm, entryPoints.map { it.signature }, graph)
        log.info { "Callflow built; $watch" }

        return result
    }
}
