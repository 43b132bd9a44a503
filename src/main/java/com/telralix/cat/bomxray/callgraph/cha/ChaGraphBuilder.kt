/*
 * Builds a call graph by class hierarchy analysis. Starting from the entry points, it drains a
 * work queue, adds each method as a node, resolves each invoke in the method's bones to concrete
 * targets, and adds caller-to-target edges. Targets go back on the queue, so the graph grows until
 * nothing new is reached. Virtual and interface invokes fan out to every class assignable to the
 * declared owner, while static and special invokes search only the owner and its supers.
 */
package com.telralix.cat.bomxray.callgraph.cha

import com.google.common.collect.Iterables
import com.telralix.cat.bomxray.bone.bonesOrNull
import com.telralix.cat.bomxray.callgraph.Callgraph
import com.telralix.cat.bomxray.callgraph.Calls
import com.telralix.cat.bomxray.common.collect.HistoryQueue
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.maybeAddNode
import com.telralix.cat.bomxray.skeleton.InvokeKinds
import com.telralix.cat.bomxray.skeleton.MethodDescriptor
import com.telralix.cat.bomxray.skeleton.MethodFinder
import com.telralix.cat.bomxray.skeleton.MethodInvoke
import com.telralix.cat.bomxray.skeleton.MethodName
import com.telralix.cat.bomxray.skeleton.MethodSignature
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import com.telralix.cat.bomxray.workspace.Workspace
import mu.KotlinLogging
import java.util.function.BiPredicate

class ChaGraphBuilder(
    private val workspace: Workspace,
    private var entryPoints: Set<SkeletonMethod>,
    private val graph: MutableGraph<MethodSignature, Calls> = Callgraph.prototype(),
) {

    /**
     * Per-builder cache, so each method's signature is read once however many edges touch it.
     */
    private val methodSignatures: MutableMap<SkeletonMethod, MethodSignature> = mutableMapOf()

    private fun signatureOf(method: SkeletonMethod): MethodSignature =
        methodSignatures.getOrPut(method) { method.signature }

    fun build(): Graph<MethodSignature, Calls> {
        // Throws IllegalStateException on an empty set, because the queue would yield nothing and
        // an empty graph would be returned silently.
        check(entryPoints.isNotEmpty()) { "At least one entry-point required" }

        // Each target is pushed again for every call site that reaches it, so ending on recursive
        // or shared callees relies on this queue's handling of methods it has already seen.
        val queue = HistoryQueue(entryPoints)
        // Drain the queue lazily; methods pushed while iterating are visited too
        val methods = sequence {
            while (true) {
                // A null from poll means the queue is empty and ends the sequence.
                queue.poll()?.apply { yield(this) } ?: break
            }
        }

        methods.forEach methods@{ caller ->
            log.trace { "Inspecting method: $caller" }
            // Added before the invokes are read, so methods without bones or calls still appear as
            // leaf nodes.
            graph.maybeAddNode(signatureOf(caller))

            // With no bones the method gets no outgoing edges and adds nothing to the queue.
            caller.bonesOrNull?.let { bones ->
                bones.methodInvokes
                    .forEach invokes@{ invoke ->
                        log.trace { "Inspecting invoke: $invoke" }

                        val targets = targetsOf(invoke)

                        if (targets.isEmpty()) {
                            log.trace { "No targets found for invoke: $invoke" }
                            return@invokes
                        } else {
                            log.trace { "Found ${targets.size} targets for invoke: $invoke" }
                        }

                        targets.forEach targets@{ target ->
                            log.trace { "Add calls edge: $caller -> $target" }

                            graph.maybeAddNode(signatureOf(target))
                            graph.addEdge(signatureOf(caller), signatureOf(target), Calls())

                            queue.push(target)
                        }
                    }
            }
        }

        log.debug { "Built; ${graph.nodes().count()} nodes; ${graph.edges().count()} edges" }

        return graph
    }

    private fun targetsOf(invoke: MethodInvoke): Set<SkeletonMethod> {
        log.trace { "Targets of: $invoke" }

        // VIRTUAL and INTERFACE share a branch because both dispatch on the runtime receiver, so
        // every compatible implementation is a possible target.
        val result: Set<SkeletonMethod> = when (invoke.kind) {
            InvokeKinds.VIRTUAL_KIND,
            InvokeKinds.INTERFACE_KIND,
            -> compatibleTargetsOf(invoke.signature)

            InvokeKinds.STATIC_KIND ->
                staticTargetsOf(invoke.signature)

            InvokeKinds.SPECIAL_KIND ->
                specialTargetsOf(invoke.signature)

            else -> {
                log.warn { "Unsupported invoke kind: $invoke" }
                emptySet()
            }
        }

        if (log.isTraceEnabled) {
            log.trace { "${result.size} targets:" }
            result.forEach { log.trace { "  $it" } }
        }

        return result
    }

    /**
     * Find all compatible concrete targets of the given method signature.
     */
    private fun compatibleTargetsOf(signature: MethodSignature): Set<SkeletonMethod> {
        log.trace { "Compatible targets of: $signature" }

        val result = mutableSetOf<SkeletonMethod>()

        workspace.assignableTo(signature.owner)
            .forEach assignableTo@{ klass ->
                val entry = workspace.entry(klass.name)

                // Searches the class itself, then its supers, then its interfaces, so an inherited
                // class method wins over an interface default. For example, if A declares foo and
                // subclass B does not override it, B resolves to A.foo. The result is a set, so
                // A.foo is recorded once.
                closestImplementationOf(signature,
                    MethodFinder.CONCRETE.and(MethodFinder.NAME_DESCRIPTOR),
                    Iterables.concat(
                        setOf(entry.klass),
                        entry.allSupers,
                        entry.allInterfaces
                    )
                )?.apply { result.add(this) }
            }

        return result
    }

    private fun closestImplementationOf(
        signature: MethodSignature,
        filter: BiPredicate<Pair<MethodName, MethodDescriptor>, SkeletonMethod>,
        lineage: Iterable<SkeletonClass>,
    ): SkeletonMethod? {
        if (log.isTraceEnabled) {
            log.trace { "Closest implementing ${signature.name}${signature.descriptor}; lineage:" }
            lineage.forEachIndexed { i, klass ->
                log.trace { "  ".repeat(i + 1) + klass.name }
            }
        }

        val nameDescriptor = signature.name to signature.descriptor

        // Returns from the whole function at the first class in lineage order with a match, so
        // earlier classes shadow later ones.
        lineage.forEach { klass ->
            MethodFinder.find(klass.methods, nameDescriptor, filter)?.also { return it }
        }

        return null
    }

    private fun specialTargetsOf(signature: MethodSignature): Set<SkeletonMethod> {
        val entry = workspace.entry(signature.owner)

        // Interfaces are left out of the lineage, so only the owner or a superclass can supply the
        // implementation.
        val method = closestImplementationOf(signature,
            MethodFinder.CONCRETE.and(MethodFinder.NAME_DESCRIPTOR),
            Iterables.concat(
                setOf(entry.klass),
                entry.allSupers
            )
        )

        return singletonOrEmpty(method)
    }

    private fun staticTargetsOf(signature: MethodSignature): Set<SkeletonMethod> {
        val entry = workspace.entry(signature.owner)

        // The added STATIC filter keeps an instance method with the same name and descriptor from
        // being matched.
        val method = closestImplementationOf(signature,
            MethodFinder.STATIC.and(MethodFinder.CONCRETE).and(MethodFinder.NAME_DESCRIPTOR),
            Iterables.concat(
                setOf(entry.klass),
                entry.allSupers
            )
        )

        return singletonOrEmpty(method)
    }

    companion object {
        private val log = KotlinLogging.logger {}

        /**
         * Maps a failed lookup to an empty set, which build then skips as "no targets".
         */
        private fun singletonOrEmpty(method: SkeletonMethod?): Set<SkeletonMethod> =
            method?.let { setOf(it) } ?: emptySet()
    }
}
