package com.telralix.cat.bomxray.java.callflow2.cha

import com.codahale.metrics.Counter
import com.codahale.metrics.Histogram
import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.common.metrics.getStopAndExplain
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.attributes
import com.telralix.cat.bomxray.java.callflow2.CallflowMetrics
import com.telralix.cat.bomxray.java.callflow2.workspace2.Workspace2
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethodCall
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethodSignature
import com.telralix.cat.bomxray.skeleton.InvokeKinds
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
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration

// TODO: consider switching from an atomic queue to priority-queue with size weight?
//   would be funny if we prioritized methods based on how many callers named methods had

/**
 * Builds a method call-graph using an algorithm based on Class Hierarchy Analysis.
 */
internal class ChaCallGraphBuilder(
    private val workspace: Workspace2,
    private val entryPoints: Set<WorkspaceMethod>,

    private val graph: MutableGraph<WorkspaceMethodSignature, EndpointPair<WorkspaceMethodSignature>> =
        prototype(),
    private var dispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    var concurrencyLimit: Int = -1
        set(value) {
            // Only positive limits or -1, meaning no limit, are accepted; zero or other negatives
            // fail here rather than in build().
            require(value > 0 || value == -1)
            field = value
        }

    var timeout = Duration.INFINITE

    /**
     * Optional filter applied to the resolved targets of each method call.
     */
    var methodCallFilter: ((WorkspaceMethod, WorkspaceMethodCall, Set<WorkspaceMethodSignature>) -> Set<WorkspaceMethodSignature>)? = null

    //
    // Builder
    //

    fun build(): Graph<WorkspaceMethodSignature, EndpointPair<WorkspaceMethodSignature>> = runBlocking {
        // With no entry-points nothing would ever be queued and the loop would end at once with an
        // empty graph.
        check(entryPoints.isNotEmpty()) { "At least one entry-point required" }

        // limitedParallelism caps how many inspection and mutator jobs run at once; with the
        // default -1 the dispatcher is used unbounded.
        if (concurrencyLimit != -1) {
            dispatcher = dispatcher.limitedParallelism(concurrencyLimit)
            log.debug { "Concurrency limit: $concurrencyLimit" }
        }

        log.info { "Building callgraph; ${entryPoints.size} entry-points" }

        val metrics = CallflowMetrics()
        graph.attributes[CallflowMetrics::class] = metrics

        // private queue for methods to be analyzed; methods are unique'd before queuing
        val queue = Channel<WorkspaceMethod>(Channel.UNLIMITED)
        val seen = ConcurrentHashMap<WorkspaceMethod, Any>()
        // putIfAbsent makes the check-and-mark atomic across concurrent jobs, so each method is
        // sent to the queue at most once even if many callers reach it at the same time.
        val enqueue: suspend (WorkspaceMethod) -> Unit = {
            // If the method has not yet been queued, add it to the queue
            if (seen.putIfAbsent(it, Any::class) == null) {
                queue.send(it)
                log.trace { "Queued method: $it" }
            }
        }

        // private queue for calls to be added to the graph
        val calls = Channel<EndpointPair<WorkspaceMethodSignature>>(Channel.RENDEZVOUS)
        // TODO: add metrics for this stage; length of queue, etc
        val callsCount = atomic(0)
        val graphMutatorJob = launch(dispatcher) {
            graphMutator(calls, graph, callsCount)
        }

        // Runs concurrently on the dispatcher, one job per method; calls.send suspends until the
        // graph mutator takes each edge, because the calls channel is rendezvous, so inspection is
        // paced by graph mutation.
        val inspectMethod: suspend (WorkspaceMethod) -> Unit = { caller ->
            log.trace { "Inspecting method: $caller" }
            metrics.inspect_methods.time().use { watch ->
                caller.invokes.forEach { invocation ->
                    log.trace { "Inspecting invoke: $invocation" }
                    metrics.recordInvokes(invocation)

                    // optionally filter the targets of method calls
                    val targets = methodCallFilter?.invoke(
                            caller, invocation,
                            targetsOf(invocation)
                    ) ?: targetsOf(invocation)

                    // Dynamic and unresolved invokes give an empty set and add no edges, though
                    // they were already counted by recordInvokes.
                    if (targets.isEmpty()) {
                        log.trace { "No targets found for invoke: $invocation" }
                        return@forEach
                    }

                    log.trace { "Found ${targets.size} targets for invoke: $invocation" }
                    metrics.recordInvokeTargets(invocation, targets.size)

                    // add call-edge to graph
                    targets.forEach {
                        // Every target gets an edge, even one outside the workspace; only targets
                        // found in the workspace are enqueued for further inspection.
                        calls.send(EndpointPair.ordered(caller.signature, it))

                        // If target method is in the workspace, enqueue it for analysis
                        workspace.methodOrNull(it)?.let { enqueue(it) }
                    }
                }
                log.trace { "Inspected method: $caller; ${watch.getStopAndExplain()}" }
            }
        }

        val inflightJobs = mutableListOf<Job>()
        val methodCount = atomic(0)

        var running = true

        // seed initial entry-point methods
        entryPoints.forEach {
            enqueue(it)
        }

        // inspect queued methods until the queue is drained and all jobs have completed
        log.info { "Inspecting methods" }

        // The timeout bounds the whole inspection loop; on expiry a TimeoutCancellationException
        // leaves build(), skipping the channel closes, the mutator join and all metric recording.
        withTimeout(timeout) {
            while (running) {
                // Grab next method from channel; time-out if nothing received after some time
                //   this prevents 'spinning' while waiting for work to be queued
                withTimeoutOrNull(500) { queue.receive() }.let { method ->
                    // If a method was received; queue it for inspection
                    if (method != null) {
                        methodCount.incrementAndGet()
                        inflightJobs.add(launch(dispatcher) {
                            inspectMethod(method)
                        })
                        log.trace { "Added job; inflight-jobs: ${inflightJobs.size}" }
                        return@let
                    }

                    // If no method received, wait for any jobs to finish
                    //  then check for more methods
                    log.trace { "Waiting for analysis to finish; inflight-jobs: ${inflightJobs.size}" }

                    // remove any completed jobs from the list
                    inflightJobs.removeAll { it.isCompleted }

                    // if all jobs are done and the queue is empty, we're done
                    if (inflightJobs.isEmpty() && queue.isEmpty) {
                        log.info { "Inspected ${methodCount.value} methods; ${callsCount.value} calls" }
                        running = false
                    } else {
                        // If we have jobs but none are ready; yield
                        yield()
                    }
                }
            }
        }

        // Closing calls lets the graph mutator finish its loop; the join waits until every sent
        // edge has been added before the graph is read below.
        queue.close()
        calls.close()
        graphMutatorJob.join()

        //
        // Record stats to metrics
        //

        metrics.entry_points.inc(entryPoints.size.toLong())
        metrics.methods.inc(graph.nodeCount.toLong())
        metrics.calls.inc(graph.edgeCount.toLong())

        // Each node is classified twice: uncalled or callee by in-degree, and caller or terminal
        // by out-degree. For example, a node with in-degree 0 and out-degree 2 counts as uncalled
        // and caller.
        graph.nodes().forEach {
            val ins = graph.inDegree(it)
            val outs = graph.outDegree(it)

            if (ins == 0) metrics.uncalled.inc()
            if (outs != 0) metrics.callers.inc()
            if (ins != 0) metrics.callees.inc()
            if (outs == 0) metrics.terminal.inc()
        }

        log.debug { "Built; ${graph.nodeCount} nodes; ${graph.edgeCount} edges" }
        return@runBlocking graph
    }

    /**
     * Targets of an invocation of a method in the workspace, though the target itself may not be in the workspace.
     */
    private fun targetsOf(invoke: WorkspaceMethodCall): Set<WorkspaceMethodSignature> {
        log.trace { "Targets of: $invoke" }

        // Virtual and interface calls may resolve to many targets; static and special calls give
        // exactly one, falling back to the call's own signature.
        val targets = when (invoke.kind) {
            // INVOKEVIRTUAL - any compatible type
            InvokeKinds.VIRTUAL_KIND,
            // INVOKEINTERFACE - any compatible type
            InvokeKinds.INTERFACE_KIND -> compatibleTargetsOf(invoke.signature)

            // INVOKESTATIC - first matching static method in the lineage
            InvokeKinds.STATIC_KIND -> setOf(staticTargetOf(invoke.signature))
            // INVOKESPECIAL - first matching method in the lineage
            InvokeKinds.SPECIAL_KIND -> setOf(specialTargetOf(invoke.signature))
            // INVOKEDYNAMIC - unsupported
            else -> {
                log.warn { "Unsupported invoke kind: $invoke" }
                emptySet()
            }
        }

        if (log.isTraceEnabled) {
            log.trace { "${targets.size} targets:" }
            targets.forEach {
                log.trace { "  $it" }
            }
        }
        return targets
    }

    private fun compatibleTargetsOf(signature: WorkspaceMethodSignature): Set<WorkspaceMethodSignature> {
        log.trace { "Compatible targets of: $signature" }
        return LinkedHashSet<WorkspaceMethodSignature>().apply {
            // The declared signature is always included, so a call is recorded even when no
            // concrete implementation is found in the workspace.
            add(signature)
            // For each assignable class, only its first non-abstract method with the same name and
            // descriptor is added, as that class's implementation.
            workspace.assignableTo(signature.owner).forEach { klass ->
                klass.methods
                        .firstOrNull {
                            (it.name == signature.name
                                    && it.descriptor == signature.descriptor
                                    && it.qualifiers.missingAll("abstract"))
                        }?.let { add(it.signature) }
            }
        }
    }

    // TODO: ensure non-static and not overridden/hidden
    private fun specialTargetOf(signature: WorkspaceMethodSignature): WorkspaceMethodSignature =
            workspace.classOrNull(signature.owner)
                    ?.let {
                        // The lineage is walked in order and the first non-abstract match wins; if
                        // the owner is not in the workspace or nothing matches, the call's
                        // signature is kept as is.
                        workspace.lineageOf(it.name)
                                .firstNotNullOfOrNull {
                                    it.methods
                                            .firstOrNull {
                                                (it.name == signature.name
                                                        && it.descriptor == signature.descriptor
                                                        && it.qualifiers.missingAll("abstract"))
                                            }
                                }
                    }
                    ?.signature
                    // assume out-of-workspace target
                    ?: signature

    // TODO: ensure static and not overridden/hidden
    private fun staticTargetOf(signature: WorkspaceMethodSignature): WorkspaceMethodSignature =
            workspace.classOrNull(signature.owner)
                    ?.let {
                        // Same as the special lookup, but the match must also be static.
                        workspace.lineageOf(it.name)
                                .firstNotNullOfOrNull {
                                    it.methods
                                            .firstOrNull {
                                                (it.name == signature.name
                                                        && it.descriptor == signature.descriptor
                                                        && it.qualifiers.missingAll("abstract")
                                                        && it.qualifiers.hasAll("static"))
                                            }
                                }
                    }
                    ?.signature
                    // assume out-of-workspace target
                    ?: signature

    //
    // Metrics
    //

    private fun CallflowMetrics.recordInvokes(invoke: WorkspaceMethodCall) {
        // Any kind other than these five throws, which would fail the inspecting job.
        when (invoke.kind) {
            InvokeKinds.VIRTUAL_KIND -> virtuals.inc()
            InvokeKinds.INTERFACE_KIND -> interfaces.inc()
            InvokeKinds.STATIC_KIND -> statics.inc()
            InvokeKinds.DYNAMIC_KIND -> dynamics.inc()
            InvokeKinds.SPECIAL_KIND -> specials.inc()
            else -> error("invalid invoke-kind")
        }
    }

    private fun CallflowMetrics.recordInvokeTargets(invoke: WorkspaceMethodCall, targetCount: Int) {
        val targetSize: Counter = when (invoke.kind) {
            InvokeKinds.VIRTUAL_KIND -> virtuals_targets
            InvokeKinds.INTERFACE_KIND -> interfaces_targets
            InvokeKinds.STATIC_KIND -> statics_targets
            InvokeKinds.DYNAMIC_KIND -> dynamics_targets
            InvokeKinds.SPECIAL_KIND -> specials_targets
            else -> error("invalid invoke-kind")
        }
        targetSize.inc(targetCount.toLong())

        // The counter sums target counts per kind, while the histogram records each invoke's
        // target count, giving its distribution.
        val histogram: Histogram = when (invoke.kind) {
            InvokeKinds.VIRTUAL_KIND -> virtuals_targeted
            InvokeKinds.INTERFACE_KIND -> interfaces_targeted
            InvokeKinds.STATIC_KIND -> statics_targeted
            InvokeKinds.DYNAMIC_KIND -> dynamics_targeted
            InvokeKinds.SPECIAL_KIND -> specials_targeted
            else -> error("invalid invoke-kind")
        }
        histogram.update(targetCount)
    }

    companion object {
        private val log = KotlinLogging.logger { }
    }
}
