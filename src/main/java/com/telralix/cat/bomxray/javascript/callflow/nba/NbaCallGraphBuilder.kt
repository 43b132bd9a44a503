/*
 * Builds a call graph by working through scopes from the given entry points. Scopes go into an
 * unbounded queue, and a `seen` map keeps each one from being queued twice. Each scope taken off
 * the queue gets its own coroutine, which resolves the targets of every callsite. That coroutine
 * sends caller-to-target edges over a rendezvous channel to a single mutator coroutine, and it
 * also queues each target's descendant scopes. The main loop polls the queue and stops once the
 * queue is empty and no inspection job is still active. `concurrencyLimit` and `timeout` are read
 * only when `build` starts, so set them before calling it.
 */
package com.telralix.cat.bomxray.javascript.callflow.nba

import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.maybeAddEdge
import com.telralix.cat.bomxray.graph.maybeAddNode
import com.telralix.cat.bomxray.javascript.callflow.workspace.FunctionScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.ModuleScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.Workspace
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceCallsite
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceScope
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.Channel
import mu.KotlinLogging

class NbaCallGraphBuilder(
        private val workspace: Workspace,
        private val entryPoints: Set<WorkspaceScope>,
        private val graph: MutableGraph<FunctionNode, EndpointPair<FunctionNode>> = prototypeCallGraph(),
        private var dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : CallGraphBuilder {
    companion object {
        private val log = KotlinLogging.logger {}
    }

    /**
     * A value of -1 means no limit. The setter accepts only -1 or a positive number, so 0 and
     * other negative values throw `IllegalArgumentException`.
     */
    var concurrencyLimit: Int = -1
        set(value) {
            require(value > 0 || value == -1)
            field = value
        }

    /**
     * If the whole traversal runs past this duration, `withTimeout` throws
     * `TimeoutCancellationException` out of `build`.
     */
    var timeout: Duration = Duration.INFINITE

    override fun build(): Graph<FunctionNode, EndpointPair<FunctionNode>> = runBlocking {
        if (concurrencyLimit != -1) {
            // The limited dispatcher replaces the field, so both the mutator and every inspection
            // job share the same parallelism cap.
            dispatcher = dispatcher.limitedParallelism(concurrencyLimit)
            log.debug { "Concurrency limit: $concurrencyLimit" }
        }

        log.info { "Building callgraph; ${entryPoints.size} entry-points" }

        // The queue is unlimited, so `send` never suspends an inspector while it queues new
        // scopes.
        val queue = Channel<WorkspaceScope>(Channel.UNLIMITED)

        val seen = ConcurrentHashMap<WorkspaceScope, Any>()

        suspend fun enqueue(scope: WorkspaceScope) {
            // `putIfAbsent` returns non-null when the scope is already in the map. The check and
            // the insert happen in one atomic step, so two concurrent jobs cannot both queue the
            // same scope.
            seen.putIfAbsent(scope, Any::class)?.let { return }

            queue.send(scope)
            log.trace { "Queued scope: $scope" }
        }

        // With a rendezvous channel, each inspector's `send` suspends until the mutator takes the
        // edge. As a result, only the mutator coroutine ever touches `graph`.
        val calls = Channel<EndpointPair<FunctionNode>>(Channel.RENDEZVOUS)

        //
        // Graph mutator
        //

        val graphMutator = launch(dispatcher) {
            // This loop ends only after `calls` is closed further down.
            for (edge in calls) {
                val caller = edge.nodeU()
                val callee = edge.nodeV()
                graph.maybeAddNode(caller)
                graph.maybeAddNode(callee)
                graph.maybeAddEdge(caller, callee, edge)
                log.trace { "Adding call edge: ${caller.names} -> ${callee.names}" }
            }
        }

        //
        // Inspector
        //

        suspend fun inspectCallerScope(caller: WorkspaceScope) {
            // Callsites inside nested non-function scopes are credited to the nearest function or
            // module that contains them.
            val callerNode = resolveCaller(caller)

            log.trace { "Inspecting function: $callerNode" }

            caller.callsites.forEach { callsite ->
                log.trace { "Inspecting callsite: $callsite" }

                val targetScopes = findTargetsOf(caller, callsite)

                // A callsite whose name matches no scope adds no edge.
                if (targetScopes.isEmpty())
                    return@forEach

                log.trace { "Found ${targetScopes.size} targets for invoke: $callsite" }

                targetScopes.forEach { target ->
                    val targetNode = FunctionNode(
                            names = workspace.findScopeNames(target),
                            kind = target.kind,
                            location = target.location,
                            moduleName = workspace.findModuleName(target),
                            scopeId = target.id,
                            dependency = workspace.findModuleScope(target).dependency
                    )

                    calls.send(EndpointPair.ordered(callerNode, targetNode))

                    // The `seen` map filters these, so recursive or shared callees are inspected
                    // only once.
                    workspace.descendentsOf(target).forEach {
                        enqueue(it)
                    }
                }
            }

            log.trace { "Inspected function: $callerNode" }
        }

        //
        // Main loop
        //

        val inflightJobs = mutableListOf<Job>()

        // `callsCount` counts callsites, not resolved edges, so it can differ from the final edge
        // count.
        val callerCount = atomic(0)
        val callsCount = atomic(0)

        entryPoints.forEach {
            enqueue(it)
        }

        var running = true

        withTimeout(timeout) {
            while (running) {
                // `queue.receive()` is polled with a 500 ms timeout. A null result means nothing
                // arrived in that window.
                val scope = withTimeoutOrNull(500) {
                    queue.receive()
                }

                if (scope != null) {
                    callerCount.incrementAndGet()
                    callsCount.getAndAdd(scope.callsites.size)

                    val job = launch(dispatcher) {
                        inspectCallerScope(scope)
                    }

                    inflightJobs.add(job)
                    log.trace { "Added job; inflight-jobs: ${inflightJobs.size}" }

                    continue
                }

                log.trace { "Waiting for analysis to finish; inflight-jobs: ${inflightJobs.size}" }

                inflightJobs.removeAll { it.isCompleted }

                // Both conditions are needed because a job that is still running can queue more
                // scopes. For example, the entry scope is taken and its job launched, then the
                // next poll times out; the job is still active, so the loop yields and polls
                // again.
                if (inflightJobs.isEmpty() && queue.isEmpty) {
                    log.info { "Inspected ${callerCount.value} caller scopes; ${callsCount.value} calls" }

                    running = false
                }
                else {
                    yield()
                }
            }
        }

        // At this point every job has completed, so no send to `calls` is pending. Closing `calls`
        // lets the mutator's loop finish, and `join` makes sure every edge is added before the
        // graph is returned.
        queue.close()
        calls.close()

        graphMutator.join()

        log.debug { "Built; ${graph.nodeCount} nodes; ${graph.edgeCount} edges" }

        graph
    }

    //
    // Build FunctionNode from scope
    //

    private fun resolveCaller(caller: WorkspaceScope): FunctionNode {
        // Calls occur inside a function or module scope, find the start of that
        val container = enclosingFunctionOrModuleScope(caller)

        // A module scope is named by its own name rather than by looking its name up in the
        // workspace.
        val names = when (container) {
            // Handle ModuleScope's that have no names
            is ModuleScope -> setOf(container.name)

            else -> workspace.findScopeNames(container)
        }

        val node = FunctionNode(
                names = names,
                kind = container.kind,
                location = container.location,
                moduleName = workspace.findModuleName(container),
                scopeId = container.id,
                dependency = workspace.findModuleScope(caller).dependency
        )

        return node
    }

    private fun findTargetsOf(caller: WorkspaceScope, callsite: WorkspaceCallsite): Set<WorkspaceScope> {
        val callsiteName = callsite.functionName

        return when {
            // A callsite with no function name is resolved through its scope id. The target must
            // exist and must be a `FunctionScope`, otherwise `check` throws
            // `IllegalStateException`.
            callsiteName == null && callsite.targetScopeId != null -> {
                log.trace { "Callsite has no functionName; resolving target to function referred by its targetScopeId" }
                val target = workspace.findScope(callsite.targetScopeId)

                checkNotNull(target) { "Callsite target is null ${callsite.targetScopeId} for ${workspace.findModuleScope(caller.moduleId).name}" }
                check(target is FunctionScope) { "Callsite that has no functionName has its targetScopeId points to a scope that is not a FunctionScope $target.class}" }

                setOf(target)
            }

            callsiteName != null                                   -> {
                // Resolution by name links the callsite to every scope that `findScopesByName`
                // returns for that name, so one callsite can produce several edges.
                workspace.findScopesByName(callsiteName)
            }

            else                                                   -> error("Unable to resolve targets of callsite: $callsite")
        }
    }

    /**
     * Climbs `parentOf` one level at a time until it reaches a function or module scope. If a null
     * parent is reached first, the next pass calls `error`.
     */
    private fun enclosingFunctionOrModuleScope(scope: WorkspaceScope): WorkspaceScope {
        var current: WorkspaceScope? = scope

        if (current is FunctionScope || current is ModuleScope) {
            return current
        }

        log.trace { "Finding enclosing function or module scope for non-function scope ${current?.id} at ${current?.location}" }

        while (true) {
            val parent = workspace.parentOf(
                    current
                    ?: error("No containing function scope found for $scope")
            )

            if (parent is FunctionScope || parent is ModuleScope)
                return parent

            current = parent
        }
    }
}
