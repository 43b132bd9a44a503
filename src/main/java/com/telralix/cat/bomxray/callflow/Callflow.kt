/*
 * Bundles one call-flow result (the algorithm, its entry-point methods and the call graph) and
 * exposes the graph's nodes as its methods.
 */
package com.telralix.cat.bomxray.callflow

import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.MethodSignature
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import kotlin.sequences.Sequence
import mu.KLogger
import mu.KotlinLogging

class Callflow(
    val algorithm: CallflowAlgorithm,
    val entryPoints: Set<SkeletonMethod>,
    val graph: Graph<MethodSignature, EndpointPair<MethodSignature>>,
) {
    // derived properties
    val methods: Sequence<MethodSignature> = graph.nodes()

    // live initialization
    init {
        // Runs at construction, so each entry point already carries the entry-point tag when the
        // object is returned.
        entryPoints.forEach { it.tag(CallGraphTags.ENTRY_POINT) }
    }

    companion object {
        private val log: KLogger = KotlinLogging.logger {}
    }
}
